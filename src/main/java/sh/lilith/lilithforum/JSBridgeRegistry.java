/*
 * Keeps one process-wide map from parameter names to bridge models, filled by register or
 * createModel and read by getModel. A later entry under the same name replaces the earlier one.
 */
package sh.lilith.lilithforum;

import java.util.HashMap;
import java.util.Map;

import sh.lilith.lilithforum.common.JSBridgeModel;

public class JSBridgeRegistry {

    public static final String CLOSE_URL = "jsbridge://lilith_forum_close";
    public static final String SHOW_TITLE_BAR_URL = "jsbridge://lilith_forum_show_title_bar";
    public static final String HIDE_TITLE_BAR_URL = "jsbridge://lilith_forum_hide_title_bar";
    public static final String SHOW_EXIT_BTN_URL = "jsbridge://lilith_forum_show_exit_btn";
    public static final String HIDE_EXIT_BTN_URL = "jsbridge://lilith_forum_hide_exit_btn";
    public static final String SELECT_IMAGE_URL = "jsbridge://lilith_forum_select_image";
    public static final String UPLOAD_IMAGE_URL = "jsbridge://lilith_forum_upload_image";
    public static final String BIND_ACCOUNT_URL = "jsbridge://lilith_forum_bind_account";
    public static final String BIND_PHONE_URL = "jsbridge://lilith_forum_bind_phone";
    public static final String SAVE_IMAGE_URL = "jsbridge://lilith_forum_save_image";
    public static final String SHARE_POST_URL = "jsbridge://lilith_forum_share_post";
    public static final String DEVICE_INFO_URL = "jsbridge://lilith_forum_device_info";

    /**
     * The map is public, so callers can also change it directly, bypassing register and
     * createModel.
     */
    public Map<String, JSBridgeModel> bridgeModels;

    public JSBridgeRegistry(){
        bridgeModels = new HashMap<>();
    }

    /**
     * Returns null when no model is registered under this name.
     */
    public JSBridgeModel getModel(String paramName){
        return bridgeModels.get(paramName);
    }

    public static JSBridgeRegistry getInstance() {
        return InstanceHolder.getInstance();
    }

    public void register(JSBridgeModel model){
        // The key comes from the model's own paramName field, so that field must be set before
        // registering.
        bridgeModels.put(model.paramName, model);
    }

    /**
     * Creates and registers in one step, overwriting any model already stored under this name.
     */
    public JSBridgeModel createModel(String paramName){
        JSBridgeModel model = new JSBridgeModel();
        model.paramName = paramName;
        bridgeModels.put(paramName, model);
        return model;
    }

    public static class InstanceHolder {
        /**
         * The JVM builds this once, when the holder class is first initialized, which getInstance
         * triggers on first use.
         */
        public static final JSBridgeRegistry INSTANCE = new JSBridgeRegistry();
        public static JSBridgeRegistry getInstance(){
            return INSTANCE;
        }
    }
}
