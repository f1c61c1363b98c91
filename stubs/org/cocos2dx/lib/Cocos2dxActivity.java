// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib), which can't be had here:
// a plain activity with the members the game's activity uses, loading no native library. Its
// onCreate shows a plain Cocos2dxGLSurfaceView stand-in as the content.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    /** Static so that it outlives the activity: set when the game must be reloaded on the next create. */
    protected static boolean mNeedRestart = false;

    private static Context sContext;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private boolean mEnableVirtualButton = true;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
        mGLSurfaceView.requestFocus();
    }

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }
}
