/*
 * Base listener that unpacks update payloads into result callbacks: actions 42 and 316 reach
 * onResultWithMap with the map at index 2, and 317 reaches onResult, skipping index 2.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

public class ResponseHandler2 extends AsyncUpdater {

    /**
     * 如果有附带data包，则是map
     */
    public void onResultWithMap(boolean success, int resultCode, Map<String, String> data, JSONObject response) {

    }

    public void onResult(boolean success, int resultCode, JSONObject response) {

    }

    @Override
    public void onUpdate(int action, Object[] objects) {
        // Shorter payloads and other actions are dropped; wrong element types throw
        // ClassCastException.
        if (objects != null && objects.length >= 4) {
            switch (action) {
                case 42:
                case 316:
                    onResultWithMap((Boolean) objects[0], (Integer) objects[1], (Map<String, String>) objects[2], (JSONObject) objects[3]);
                    break;
                case 317:
                    onResult((Boolean) objects[0], (Integer) objects[1], (JSONObject) objects[3]);
                    break;
            }
        }
    }
}
