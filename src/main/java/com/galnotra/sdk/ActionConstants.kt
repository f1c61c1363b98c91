/*
 * Groups fixed string keys and integer codes in the interface's named companion object, so Kotlin
 * code reads them as ActionConstants.NAME without any instance; nothing here computes or checks a
 * value, and each const is inlined at compile time where it is used.
 */
package com.galnotra.sdk

interface ActionConstants {

    companion object ActionConstantsHolder {
        /**
         * Each string key here, and ACTION_ID and SUBACTION_ID below, is its constant's name in
         * lower case; changing a value means data already stored or sent under the old key is no
         * longer found.
         */
        const val ACTION_TYPE = "action_type"
        const val ACTION_BUNDLE = "action_bundle"
        const val ACTION_TARGET = "action_target"
        const val ACTION_CALLBACK_KEY = "action_callback_key"
        const val LIKE_URL = "like_url"          // 详情页点赞地址
        const val WITH_BROWSER = "with_browser"  // 是否需要超链接在浏览器中打开
        const val PREVIEW_URL = "preview_url"    // 照片预览地址

        const val SHARE_URL = "share_url"                     // 线上分享链接
        const val SHARE_WEB_OBJECT = "share_web_object"       // 自定义web对象
        const val SHARE_SUPER_GROUP = "share_super_group"     // 自定义超级群分享
        const val SHARE_MULTI_IMAGE_PATH = "share_multi_image_path" // 多张图片分享
        const val SHARE_VIDEO_URL = "share_video_url"
        const val SHARE_FILE_PATH = "share_file_path"
        const val SHARE_TITLE = "share_title"
        const val SHARE_DESC = "share_desc"
        const val SHARE_TEXT = "share_text"
        const val SHARE_ARRYIMG = "share_arryimg"

        const val BACK_APPNAME = "back_appname"
        const val REQUEST_TARGET_FLAG = "request_target_flag"
        const val REQUEST_TYPE_ID = "request_type_id"
        const val REQUEST_EXT = "request_ext"

        const val PERMISSION_TAG = "permission_tag"

        const val ACTION_0: Int = 0
        const val ACTION_1: Int = 1
        const val ACTION_2: Int = 2
        const val CODE_100001 = 100001
        const val CODE_100002 = 100002
        const val CODE_100003 = 100003
        const val VALUE_1: Int = 1
        const val VALUE_2: Int = 2
        const val VALUE_3: Int = 3
        const val VALUE_4: Int = 4
        const val VALUE_5: Int = 5
        const val VALUE_9: Int = 9
        const val VALUE_10: Int = 10
        const val VALUE_11: Int = 11
        const val VALUE_12: Int = 12
        const val VALUE_13: Int = 13
        const val VALUE_14: Int = 14
        const val VALUE_15: Int = 15
        const val VALUE_16: Int = 16
        const val VALUE_17: Int = 17
        const val VALUE_18: Int = 18
        const val CODE_100004: Int = 100001
        const val VALUE_20: Int = 1

        const val ACTION_ID = "action_id"
        const val SUBACTION_ID = "subaction_id"

        /**
         * A plain val rather than const because it holds the companion object itself, not a
         * primitive or string, giving callers the holder as an ordinary value.
         */
        val DEFAULT_HOLDER = ActionConstantsHolder
    }
}
