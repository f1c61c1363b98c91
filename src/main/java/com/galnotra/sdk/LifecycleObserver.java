/*
 * Receives lifecycle events as asynchronous updates and turns them into activity-style callbacks
 * for one named observer. onUpdate acts only on update 100 whose first argument equals this
 * observer's name. The second argument is a lifecycle code, and an optional third is an Object
 * array with that event's values. Subclasses override the empty hooks they need, while onUpdate
 * itself is final so the routing cannot change.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.common.util.LLog;

/**
 * Update when life cycle events take place.
 */
public abstract class LifecycleObserver extends AsyncUpdater{
    public static final String TAG = "LifeCycleObserver";

    /**
     * Matched against args[0] of each update; events for any other name are ignored.
     */
    public String name;

    public LifecycleObserver(String name){
        this.name = name;
    }

    public void onNewIntent(Intent intent){

    }

    public void onStop(){

    }

    public void onResume(){

    }

    public void onStart(){

    }

    public void onPause(){

    }

    public void onCreate(Bundle savedInstanceState){

    }

    public void onDestroy(){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }



    @Override
    public final void onUpdate(int what, Object[] args) {
        switch (what){
            case 100:{
                // Fewer than two arguments, or a name that does not match, drops the event
                // silently.
                if (args != null && args.length >= 2 ){
                    String targetName = (String)args[0];
                    if (targetName != null && targetName.equals(this.name)){
                        int lifecycleCode = (Integer)args[1];
                        // The payload is optional; without it each hook gets defaults such as null
                        // or 0.
                        Object[] objs = args.length >= 3 ? (Object[]) args[2] : null;

                        LLog.d(TAG,name + " in life cycle " + lifecycleCode);

                        // Codes map as 0 create, 1 start, 2 resume, 3 pause, 4 stop, 5 destroy, 6
                        // new intent, 7 activity result and 8 permission result; any other code is
                        // ignored.
                        switch (lifecycleCode){
                            case 7:{
                                int requestCode = 0;
                                int resultCode = 0;
                                Intent data = null;
                                // All three values are read only when the payload has at least
                                // three items. Otherwise onActivityResult still runs, with request
                                // and result codes 0 and null data.
                                if (objs != null && objs.length > 2){
                                    requestCode = (Integer)objs[0];
                                    resultCode  = (Integer)objs[1];
                                    data        = (Intent)   objs[2];
                                }
                                onActivityResult(requestCode,resultCode,data);

                            }break;

                            case 0:{
                                Bundle savedInstanceState = objs != null && objs.length > 0 ? (Bundle)objs[0] : null;
                                onCreate(savedInstanceState);
                            }break;

                            case 5:{
                                onDestroy();
                            }break;
                            case 6:{
                                Intent newIntent = objs != null && objs.length > 0 ? (Intent)objs[0] : null;
                                onNewIntent(newIntent);
                            }break;


                            case 3:{
                                onPause();
                            }break;

                            case 8:{
                                int requestCode = 0;
                                String[] permissions = null;
                                int[] grantResults = null;
                                // As for activity results, a payload shorter than three leaves
                                // request code 0 and null arrays.
                                if (objs != null && objs.length > 2) {
                                    requestCode = (Integer) objs[0];
                                    permissions = (String[]) objs[1];
                                    grantResults = (int[]) objs[2];
                                }
                                onRequestPermissionsResult(requestCode,permissions,grantResults);
                            }break;

                            case 2:{
                                onResume();
                            }break;

                            case 1:{
                                onStart();
                            }break;

                            case 4:{
                                onStop();
                            }break;

                        }
                    }
                }
            }
            break;
        }
    }
}
