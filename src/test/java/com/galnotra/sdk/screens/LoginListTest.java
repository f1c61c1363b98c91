/*
 * Checks how LoginItemsProvider turns the login switchers into a list of login types, and how
 * LoginListAdapter shows each type as a row with its label, icon and tag. One test uses the
 * build's own resources. The other starts SdkManager on a wrapped context whose Resources answer
 * the switcher booleans from a given set, so the enabled methods can be chosen without editing
 * resources.
 */
package com.galnotra.sdk.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.LoginInfo;
import com.galnotra.sdk.LoginItemsProvider;
import com.galnotra.sdk.LoginListAdapter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Job 6: the login-method list, from the enabled methods to its rows. */
@RunWith(RobolectricTestRunner.class)
public class LoginListTest {

    /**
     * Built when the test instance is created, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the SDK with only the named login switchers (lilith_sdk_switcher_login_*) on. */
    private static void startWithLoginMethods(Set<String> on) {
        Context base = RuntimeEnvironment.getApplication();
        Resources baseResources = base.getResources();
        final Resources resources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(),
                baseResources.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                // Only booleans whose names carry the prefix are answered from the set; for
                // example, lilith_sdk_switcher_login_twitter is true exactly when "twitter" is in
                // it. Every other boolean comes from the real resources.
                String name = getResourceEntryName(id);
                String prefix = "lilith_sdk_switcher_login_";
                return name.startsWith(prefix) ? on.contains(name.substring(prefix.length())) : super.getBoolean(id);
            }
        };
        // The wrapper returns itself as the application context, so code that asks for the
        // application context still reads the overridden resources.
        SdkManager.getInstance().init(new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
    }

    private static List<Integer> types(List<LoginInfo> items) {
        List<Integer> types = new ArrayList<>();
        for (LoginInfo item : items) {
            types.add(item.getType());
        }
        return types;
    }

    @Test
    public void theBuildsMethodsShowAsRowsWithTheirIconsAndMoreMethods() {
        SdkManager.getInstance().init(activity);
        ArrayList<LoginInfo> items = LoginItemsProvider.getAvailableLoginItems();
        // The five types come in the build's order, and the icon and label arrays below follow
        // that same order.
        assertEquals(List.of(4, 15, 14, 2, -1), types(items));

        LoginListAdapter adapter = new LoginListAdapter(activity, items);
        int[] icons = {R.drawable.lilith_sdk_login_icon_google, R.drawable.lilith_sdk_login_icon_tiktok,
                R.drawable.lilith_sdk_login_icon_twitter, R.drawable.lilith_sdk_login_icon_quick, R.drawable.lilith_sdk_login_icon_more};
        int[] labels = {R.string.lilith_sdk_login_item_google, R.string.lilith_sdk_login_item_tiktok,
                R.string.lilith_sdk_login_item_twitter, R.string.lilith_sdk_login_item_quick, R.string.lilith_sdk_login_item_more};
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < 5; i++) {
            // Passing a null convertView makes the adapter build each row afresh.
            View row = adapter.getView(i, null, null);
            assertEquals(activity.getString(labels[i]), ((TextView) row.findViewById(R.id.lilith_sdk_login_item_login_name)).getText().toString());
            ImageView icon = row.findViewById(R.id.lilith_sdk_login_item_login_icon);
            // The icon's background must come from the expected drawable resource, and the row's
            // tag must hold the item's login type.
            assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
            assertEquals(items.get(i).getType(), row.getTag());
        }
    }

    @Test
    public void methodsThatAreOffNeverShow() {
        startWithLoginMethods(Set.of("lilith", "twitter", "qq"));
        // With lilith, twitter and qq on, only type 14 is listed, and the -1 row from the first
        // test is gone as well.
        assertEquals(List.of(14), types(LoginItemsProvider.getAvailableLoginItems()));
    }
}
