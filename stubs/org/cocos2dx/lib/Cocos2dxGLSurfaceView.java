// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView (org.cocos2dx.lib): a plain GL surface
// view with no renderer; queueEvent runs the event at once on the calling thread, since no GL
// thread runs here.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
    private boolean mMultipleTouchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }

    /** Answers "" like the game's other actions that only change a setting. */
    public String setMultipleTouchEnabled(boolean enabled) {
        mMultipleTouchEnabled = enabled;
        return "";
    }
}
