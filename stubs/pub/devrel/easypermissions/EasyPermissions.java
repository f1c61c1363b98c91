// Stand-in for EasyPermissions (pub.devrel.easypermissions), served only as an AAR: checks and
// requests runtime permissions through the framework's own calls (Context.checkSelfPermission,
// Activity.requestPermissions), with a framework AlertDialog for the rationale, and hands the
// results to the callbacks that the host implements.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public interface RationaleCallbacks {
        void onRationaleAccepted(int requestCode);

        void onRationaleDenied(int requestCode);
    }

    /**
     * Unlike EasyPermissions, which returns true below API 23 without checking, this stub always
     * calls Context.checkSelfPermission, a framework method that exists only from API 23.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * All granted: the host hears onPermissionsGranted at once. Otherwise the system prompt is
     * shown, after the rationale dialog where the system says one is due.
     */
    public static void requestPermissions(final PermissionRequest request) {
        final Activity activity = request.mActivity;
        if (hasPermissions(activity, request.mPerms)) {
            int[] granted = new int[request.mPerms.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(request.mRequestCode, request.mPerms, granted, activity);
            return;
        }
        boolean rationale = false;
        for (String perm : request.mPerms) {
            rationale |= activity.shouldShowRequestPermissionRationale(perm);
        }
        if (!rationale) {
            activity.requestPermissions(request.mPerms, request.mRequestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(request.mRationale)
                .setPositiveButton(request.mPositiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof RationaleCallbacks) {
                            ((RationaleCallbacks) activity).onRationaleAccepted(request.mRequestCode);
                        }
                        activity.requestPermissions(request.mPerms, request.mRequestCode);
                    }
                })
                .setNegativeButton(request.mNegativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof RationaleCallbacks) {
                            ((RationaleCallbacks) activity).onRationaleDenied(request.mRequestCode);
                        }
                        if (activity instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) activity).onPermissionsDenied(request.mRequestCode, Arrays.asList(request.mPerms));
                        }
                    }
                })
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /** After a denial the system stops offering a rationale only for a permanent "don't ask again". */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (!activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }
}
