package sh.lilith.lilithpsp;

/**
 * Set by the game through LilithPSP.setCallback; PspManager.notifyCallback calls it.
 */
public interface LLFPSPCallback {
    void callback(int type, String url);
}
