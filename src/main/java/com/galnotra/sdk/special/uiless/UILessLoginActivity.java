package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnotra.sdk.AsyncUpdater;
import com.galnotra.sdk.BindHandler;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.FeatureSwitch;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.LoginInfo;
import com.galnotra.sdk.LoginItemsProvider;
import com.galnotra.sdk.LoginListAdapter;
import com.galnotra.sdk.LoginResultHandler;
import com.galnotra.sdk.LoginStrategyHandler;
import com.galnotra.sdk.MaintenanceChecker;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SwitchAccountHelper;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The account screen of the UI-less flavour: the login methods on offer (LoginItemsProvider), and
 * what the one tapped does, by the int extra "ACTION_TYPE": none links it to the current account,
 * or switches to its account when that is bound elsewhere (12006, after asking); 2 links only; 3
 * and 6 (signing in again after code 139) switch. A guest login always switches. A LoginType in the
 * extra "login_type" signs in that way at once. The outcome goes out as broadcast 4
 * (linked) or 6 (switched); backing out fails it with -20.
 */
@NotifyLifeCycle
public class UILessLoginActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, BaseLoginStrategy.LoginCallback {

    public static final String TAG = "UILessLoginActivity";
    public static final int ERROR_CANCELLED = -20;
    public static final int ERROR_NO_STRATEGY = 10020003;

    public int actionType;
    public LoginListAdapter adapter;
    public BaseLoginStrategy loginStrategy;
    public boolean switching;

    /** The answer to a switch (login request 1). */
    public final MaintenanceChecker loginCallback = new MaintenanceChecker(this) {
        @Override
        public void onUpdate(int type, Object[] result) {
            if (type == LoginStrategyHandler.REQUEST_LOGIN) {
                super.onUpdate(type, result);
            }
        }

        @Override
        public void onNormalResponse(int errorCode, Map<String, String> params, JSONObject data) {
            LoginBroadcaster.getInstance().sendBindInfo(UILessLoginActivity.this);
            finish();
        }

        @Override
        public void onMaintenanceBypassed(int errorCode, Map<String, String> params, JSONObject data) {
            CommonWidgetUtils.showCommonError(UILessLoginActivity.this, errorCode);
            fail(errorCode);
        }
    };

    /** The answer to a link (bind request 3). */
    public final LoginResultHandler bindCallback = new LoginResultHandler() {
        @Override
        public void onSuccessDetail(int code, Map<String, String> request, JSONObject response) {
            LoginBroadcaster.getInstance().sendLoginResult(UILessLoginActivity.this, true);
            finish();
        }

        @Override
        public void onFailureDetail(int code, Map<String, String> request, JSONObject response) {
            if (code == 12006 && actionType == 0) {
                // Confirming logs in to the account the method is bound to: a switch.
                switching = true;
                SwitchAccountHelper.handleLoginError(UILessLoginActivity.this, code, request, loginStrategy);
                return;
            }
            if (code == 12006 && actionType == 2) {
                // Link only: a method bound to another account fails the link.
                String name = loginStrategy.getLoginName();
                CommonWidgetUtils.showCommonError(UILessLoginActivity.this, code, getString(R.string.lilith_sdk_abroad_err_login_bound, name, name));
                fail(code);
                return;
            }
            SwitchAccountHelper.handleLoginError(UILessLoginActivity.this, code, request, loginStrategy);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        // Backing out before a row is tapped fails what the screen was opened for.
        switching = actionType == 3 || actionType == 6;
        ArrayList<LoginInfo> items = LoginItemsProvider.getAvailableLoginItems();
        for (Iterator<LoginInfo> it = items.iterator(); it.hasNext(); ) {
            int type = it.next().getType();
            // A guest account can't be linked, and the "more" entry leads nowhere here.
            if (type == LoginType.TYPE_NONE.getLoginType() || (actionType == 2 && type == LoginType.TYPE_QUICK_LOGIN.getLoginType())) {
                it.remove();
            }
        }
        adapter = new LoginListAdapter(this, items);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        registerLoginTask(loginCallback, AsyncUpdater.TYPE_MAIN_THREAD_ASYNC);
        addLoginResultHandler(bindCallback);
        if (getIntent().getSerializableExtra("login_type") instanceof LoginType) {
            startLogin((LoginType) getIntent().getSerializableExtra("login_type"));
        }
    }

    private boolean links(LoginType type) {
        return (actionType == 0 || actionType == 2) && type != LoginType.TYPE_QUICK_LOGIN;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoginInfo info = (LoginInfo) adapter.getItem(position);
        startLogin(LoginType.parseValue(info.getType(), -1));
    }

    private void startLogin(LoginType type) {
        switching = !links(type);
        loginStrategy = FeatureSwitch.getInstance().createLoginStrategy(this, type, this);
        if (loginStrategy == null) {
            fail(ERROR_NO_STRATEGY);
            return;
        }
        loginStrategy.startLogin(null);
    }

    /** The method's own sign-in succeeded: link its account, or log in to it. */
    @Override
    public void onSuccess(int code, Map<String, String> request, BaseLoginStrategy strategy) {
        if (switching) {
            ((LoginStrategyHandler) SdkManager.getInstance().getHandler(SdkManager.HANDLER_LOGIN))
                    .startLogin(request, strategy.getLoginBundle(), strategy);
            return;
        }
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user == null) {
            fail(10020002);
            return;
        }
        Map<String, String> params = new HashMap<>(request);
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        params.put("type", String.valueOf(strategy.getType().getLoginType()));
        if (strategy.getType().getAuthType() != -1) {
            params.put("auth_type", String.valueOf(strategy.getType().getAuthType()));
        }
        ((BindHandler) SdkManager.getInstance().getHandler(SdkManager.HANDLER_BIND))
                .loginWithParams(params, strategy.getLoginBundle());
    }

    @Override
    public void onFailure(int code, Map<String, String> request, BaseLoginStrategy strategy) {
        fail(code);
    }

    private void fail(int code) {
        if (switching) {
            LoginType type = loginStrategy == null ? LoginType.TYPE_NONE : loginStrategy.getType();
            LoginBroadcaster.getInstance().sendRegisterError(this, type, code);
        } else {
            LoginBroadcaster.getInstance().sendLoginFailed(this, code, true);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        fail(ERROR_CANCELLED);
    }
}
