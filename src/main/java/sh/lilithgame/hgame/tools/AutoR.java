package sh.lilithgame.hgame.tools;

import android.content.Context;

/**
 * Finds resource ids by type and name at run time, so that a caller need not know the package of
 * the generated R class. 0 means no such resource.
 */
public class AutoR {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static int getResId(String type, String name) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }
}
