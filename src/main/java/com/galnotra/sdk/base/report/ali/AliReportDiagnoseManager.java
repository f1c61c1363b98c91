/*
 * Exposes a diagnostic log upload through the component invoke interface. invoke handles only
 * "reportDiagnose" and casts args in order to cmd, uid, token and a ReportCallbacks.Result. It
 * returns null in every case, and any other method name does nothing.
 */
package com.galnotra.sdk.base.report.ali;

import com.galnotra.sdk.Component;
import com.galnotra.sdk.ReportCallbacks;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.logalihelper.AliLogerDiagnoseManager;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;

public class AliReportDiagnoseManager extends Component {

    public static final String TAG = "AliReportDiagnoseManager";

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Object invoke(String method, Object... args) {
        if ("reportDiagnose".equals(method)) {
            reportDiagnose((String) args[0], (String) args[1], (String) args[2], (ReportCallbacks.Result) args[3]);
        }
        return null;
    }

    private void reportDiagnose(String cmd, String uid, String token, ReportCallbacks.Result result) {
        // init registers the callback before uploadInteriorLog runs, so the upload's success or
        // failure is forwarded to result.
        AliLogerDiagnoseManager.getInstance().init(SdkManager.getInstance().getContext(), new AliLogerInteriorCallBack() {
            @Override
            public void onSuccess() {
                result.onSuccess();
            }

            @Override
            public void onFailure() {
                result.onFailure();
            }
        });
        AliLogerDiagnoseManager.getInstance().uploadInteriorLog(cmd, uid, token);
    }


}
