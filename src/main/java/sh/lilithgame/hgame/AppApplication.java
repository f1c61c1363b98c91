package sh.lilithgame.hgame;

import android.app.Application;

import sh.lilithgame.hgame.platform.Platform;

/**
 * The game's Application: it starts the platform (and through it the SDK) before any screen, and
 * ends it with the app.
 */
public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Platform.getInstance().initApp(this);
    }

    @Override
    public void onTerminate() {
        Platform.getInstance().onApplicationTerminate();
        super.onTerminate();
    }
}
