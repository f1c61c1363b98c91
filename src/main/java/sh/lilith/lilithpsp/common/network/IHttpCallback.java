package sh.lilith.lilithpsp.common.network;

import org.json.JSONObject;

/**
 * Called on the thread that made the request.
 */
public interface IHttpCallback {
    void success(JSONObject response);

    void fail();
}
