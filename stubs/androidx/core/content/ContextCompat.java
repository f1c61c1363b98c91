// Stand-in for AndroidX Core's ContextCompat (androidx.core.content), served only as an AAR: the
// permission check through the framework's own call.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
