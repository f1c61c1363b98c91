// Stand-in for AndroidX AppCompat's AppCompatActivity (androidx.appcompat.app), served only as an
// AAR: the framework's Activity, whose members are all that the code calls.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
