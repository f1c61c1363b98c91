// Stand-in for EasyPermissions' PermissionRequest (pub.devrel.easypermissions), served only as an
// AAR: what to ask, of which activity, and the words of its rationale dialog.
package pub.devrel.easypermissions;

import android.app.Activity;

public class PermissionRequest {
    final Activity mActivity;
    final int mRequestCode;
    final String[] mPerms;
    final int mRationale;
    final int mPositiveButtonText;
    final int mNegativeButtonText;

    private PermissionRequest(Builder builder) {
        mActivity = builder.mActivity;
        mRequestCode = builder.mRequestCode;
        mPerms = builder.mPerms;
        mRationale = builder.mRationale;
        mPositiveButtonText = builder.mPositiveButtonText;
        mNegativeButtonText = builder.mNegativeButtonText;
    }

    public static class Builder {
        private final Activity mActivity;
        private final int mRequestCode;
        private final String[] mPerms;
        /**
         * This stays 0 unless setRationale is called, whereas EasyPermissions' build falls back to
         * its own default rationale text.
         */
        private int mRationale;
        private int mPositiveButtonText = android.R.string.ok;
        private int mNegativeButtonText = android.R.string.cancel;

        public Builder(Activity activity, int requestCode, String... perms) {
            mActivity = activity;
            mRequestCode = requestCode;
            mPerms = perms;
        }

        public Builder setRationale(int resId) {
            mRationale = resId;
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            mPositiveButtonText = resId;
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            mNegativeButtonText = resId;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
