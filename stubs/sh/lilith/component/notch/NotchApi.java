// Stand-in for the maker's notch component (sh.lilith.component.notch.NotchApi), which isn't in
// this project: the key that names it to Components and the listener it reports safe areas to.
package sh.lilith.component.notch;

import android.graphics.Rect;

import java.util.List;
import java.util.Set;

public class NotchApi {
    public static final NotchApi API = new NotchApi();

    private NotchApi() {
    }

    public interface NotchComponentListener {
        /** statusBar spans the top inset (status bar or cutout, whichever is taller). */
        void onSafeAreaInsetsChanged(Rect statusBar, List<Rect> cutouts);

        /** Device brands (Build.BRAND, in lower case) for which no insets are reported; null for none. */
        Set<String> getDisabledBrands();
    }
}
