/*
 * Turns type-320 updates into onSuccess or onFailure, chosen by the Boolean in result[0], passing
 * result[1] as the code and result[2] as the map; other types are ignored.
 */
package com.galnotra.sdk;

import java.util.Map;

public class ResultUpdater extends AsyncUpdater {

    @Override
    public final void onUpdate(int type, Object[] result) {
        switch (type) {
            case 320:
                if ((Boolean) result[0]) {
                    onSuccess(type, (int) result[1], (Map<String, String>) result[2]);
                } else {
                    onFailure(type, (int) result[1], (Map<String, String>) result[2]);
                }
                break;
        }
    }

    public void onSuccess(int type, int code, Map<String, String> params) {

    }

    public void onFailure(int type, int code, Map<String, String> params) {

    }

}
