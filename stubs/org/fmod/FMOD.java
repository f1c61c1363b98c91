// Stand-in for the FMOD audio engine's Java side (org.fmod.FMOD, shipped in the engine's SDK and not
// served by any registry): keeps the context between init and close; no native library.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context gContext;

    public static void init(Context context) {
        gContext = context;
    }

    public static void close() {
        gContext = null;
    }
}
