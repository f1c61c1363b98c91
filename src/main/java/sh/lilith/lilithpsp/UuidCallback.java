package sh.lilith.lilithpsp;

/**
 * Answer of Utils.checkUUid: the visitor (temp) id and the player's uid.
 */
public interface UuidCallback {
    void onUuidReady(String visitorUid, String appUid);
}
