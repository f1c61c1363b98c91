package sh.lilith.lilithforum.common.network;

/**
 * Receives the body of one HttpRequest on the main thread: "" on any failure or non-200 status,
 * null when no URL was given.
 */
public interface IHttpCallback {
    void onResponse(String response);
}
