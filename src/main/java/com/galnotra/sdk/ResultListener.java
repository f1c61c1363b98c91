package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handle the result of some work.
 */
public class ResultListener extends AsyncUpdater {

    /**
     * Only event 40 is handled. args[0] is success, args[1] the request params, args[2] the
     * bundle. args[3] is the JSON result on success or an Integer code on failure.
     */
    @Override
    public final void onUpdate(int what, Object[] args) {
        switch (what){
            case 40:{
                if (args != null && args.length >= 3){
                    boolean success = (Boolean)args[0];
                    @SuppressWarnings("unchecked")
                    Map<String,String> params = (Map<String,String>)args[1];
                    Bundle data = (Bundle)args[2];
                    if (success){
                        JSONObject json = (JSONObject)args[3];
                        onResultJson(params,data,json);
                    }else{
                        int code = (Integer)args[3];
                        onResultCode(params,data,code);
                    }
                }
            }break;
        }
    }

    /**
     * Process the json result.
     * @param params Parameters of request
     * @param data Data parameters for reply
     * @param json The json result
     */
    public void onResultJson(Map<String,String> params, Bundle data,JSONObject json){

    }

    /**
     * Process result with code
     * @param params Parameters of request
     * @param data Data parameters for reply
     * @param code The int result
     */
    public void onResultCode(Map<String,String> params, Bundle data,int code){

    }
}
