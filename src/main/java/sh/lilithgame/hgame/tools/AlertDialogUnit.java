/*
 * Shows a blocking "initialisation failed" dialog whose only button retries SDK configuration on
 * the Platform singleton, reusing the original bundle and callback. The dialog cannot be
 * cancelled, so the user can only retry.
 */
package sh.lilithgame.hgame.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lilithgame.hgame.gp.R;

import sh.lilithgame.hgame.platform.Platform;

public class AlertDialogUnit {

    private String TAG = "AlertDialogUnit";

    /**
     * The bundle and callback are final so the anonymous click listener can capture them for the
     * retry.
     */
    public static void createDialog(Context context, final Bundle savedInstanceState,final HgameInterface hgameInterface) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.tips)
                .setMessage(R.string.init_fail_des)
                .setCancelable(false) //设置是否可以取消，点击屏幕其它地方不会取消
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reaches Platform through getInstance() rather than a stored reference;
                        // if the retry fails again, any further dialog depends on how
                        // initSDKConfig reports failure.
                        Platform.getInstance().initSDKConfig(savedInstanceState,hgameInterface);
                    }
                }).create().show();
    }
}
