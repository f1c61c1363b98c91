/*
 * Sends SDK log calls to Android logcat and, for some of them, to a trace reporter. Logcat output
 * depends on debugEnabled and uses LOG_TAG_PREFIX plus the caller's tag as its tag, while
 * reporting ignores that flag. Each report takes one of two paths: in the main process it goes
 * through LilithSDK.reportTraceLog, and in other processes through the reporter center's ALILOG
 * component. reportTraceLog and tr pass level 0, errors and crashes pass level 1, and debug
 * messages pass level 2. Each reporting helper catches Exception and prints its stack trace.
 */
package com.galnotra.sdk.common.util

import android.util.Log
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.ReporterCenter
import com.galnotra.sdk.SdkManager
import org.json.JSONObject

object LLog {

    /**
     * Prepended to every logcat tag, so tag "Pay" logs as LILITH_LOG_Pay. d(msg) uses this prefix
     * alone as its tag.
     */
    const val LOG_TAG_PREFIX = "LILITH_LOG_"
    
    /**
     * Defaults to true, is read by every logcat call here and is changed by setDebug. Only logcat
     * output depends on it; reporting never does.
     */
    @JvmField
    var debugEnabled = true

    /**
     * 崩溃信息上报
     */
    @JvmStatic
    fun crash(threadId: Long, threadName: String, ex: Throwable) {
        try {
            // The message is built from the thread id, the thread name and the throwable's
            // toString, then reported as event "crash" at level 1 in any process.
            reportErrorLog("crash","threadId:" + threadId + " threadName= " + threadName + " =Throwable=" + ex)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun d(msg: String?) {
        // When debug is off, logcat is skipped, but the message is still reported below.
        if (debugEnabled) {
            Log.d(LOG_TAG_PREFIX, msg ?: "")
        }
        // The event name here is the bare prefix, whereas d(tag, msg) passes the tag without the
        // prefix.
        reportTraceDebugLog(LOG_TAG_PREFIX,msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        if (debugEnabled) {
            Log.d("$LOG_TAG_PREFIX$tag", msg ?: "")
        }
        reportTraceDebugLog(tag,msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String, tr: Throwable) {
        if (debugEnabled) {
            Log.d(LOG_TAG_PREFIX + tag, msg, tr)
        }
        // The throwable is appended only by its toString, so no stack trace reaches the report.
        reportTraceDebugLog(tag,msg + " Throwable = " + tr)
    }

    /**
     * The e, i and w overloads only write to logcat; nothing is reported for them.
     */
    @JvmStatic
    fun e(tag: String, msg: String?) {
        if (debugEnabled){
            Log.e(LOG_TAG_PREFIX + tag, msg ?: "")
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable?) {
        if (debugEnabled){
            Log.e(LOG_TAG_PREFIX + tag, msg, tr)
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        if (debugEnabled){
            Log.i(LOG_TAG_PREFIX + tag, msg ?: "")
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String?, tr: Throwable?) {
        if (debugEnabled){
            Log.i(LOG_TAG_PREFIX + tag, msg, tr)
        }
    }

    @JvmStatic
    fun re(tag: String, msg: String?) {
        if (debugEnabled){
            Log.e(LOG_TAG_PREFIX + tag, msg ?: "")
        }
        // In the main process re stops after logcat, so reportErrorLog's main-process branch is
        // reached only from crash or from direct calls.
        if (LilithSDK.getInstance().isMainProcess()){
            return
        }
        reportErrorLog(tag,msg)
    }

    @JvmStatic
    fun re(tag: String, msg: String, tr: Throwable) {
        if (debugEnabled){
            Log.e(LOG_TAG_PREFIX + tag, msg, tr)
        }
        if (LilithSDK.getInstance().isMainProcess()){
            return
        }
        reportErrorLog(tag,msg + "=Throwable=" + tr)
    }

    @JvmStatic
    fun re(tag: String, msg: String, contexts: JSONObject) {
        if (debugEnabled){
            Log.e(LOG_TAG_PREFIX + tag, "$msg=json=$contexts")
        }
        if (LilithSDK.getInstance().isMainProcess()){
            return
        }
        // The JSONObject is appended through its toString, as compact JSON after "=json=".
        reportErrorLog(tag,msg + "=json=" + contexts)
    }

    /**
     * 埋点事件打印
     */
    @JvmStatic
    fun reportErrorLog(eventName: String?, logInfo: String?) {
        try {
            // Both branches pass the same level, 1. Other processes route through reporter ALILOG
            // with an empty module name.
            if (LilithSDK.getInstance().isMainProcess()){
                LilithSDK.getInstance().reportTraceLog(eventName,1,logInfo)
            }else{
                SdkManager.getInstance().getReporterCenter()?.getComponent(ReporterCenter.Method.ALILOG)?.reportTraceLog(eventName, "",1,logInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports at level 0 and, unlike the error and debug helpers, forwards the caller's module
     * name; the main-process path does not pass that name on.
     */
    @JvmStatic
    fun reportTraceLog(eventName: String?, eventModuleName:String?, logInfo: String?) {
        try {
            if (LilithSDK.getInstance().isMainProcess()){
                LilithSDK.getInstance().reportTraceLog(eventName,0,logInfo)
            }else{
                // If the reporter center or its ALILOG component is null, the safe calls drop the
                // report without any error.
                SdkManager.getInstance().getReporterCenter()?.getComponent(ReporterCenter.Method.ALILOG)?.reportTraceLog(eventName, eventModuleName,0,logInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun setDebug(debug: Boolean) {
        debugEnabled = debug
    }

    @JvmStatic
    fun tr(eventName: String?) {
        // A missing module name or log info becomes an empty string, not null.
        tr(eventName,"","")
    }

    @JvmStatic
    fun tr(eventName: String?, eventModuleName:String?) {
        tr(eventName,eventModuleName,"")
    }

    @JvmStatic
    fun tr(eventName: String?, eventModuleName:String?, logInfo: String?) {
        try {
            if (LilithSDK.getInstance().isMainProcess()){
            }else{
                SdkManager.getInstance().getReporterCenter()?.getComponent(ReporterCenter.Method.ALILOG)?.reportTraceLog(eventName, eventModuleName,0,logInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun w(tag: String, msg: String?) {
        if (debugEnabled){
            Log.w(LOG_TAG_PREFIX + tag, msg ?: "")
        }
    }

    @JvmStatic
    fun w(tag: String, msg: String?, tr: Throwable?) {
        if (debugEnabled){
            Log.w(LOG_TAG_PREFIX + tag, msg, tr)
        }
    }

    fun reportTraceDebugLog(eventName: String?, logInfo: String?) {
        try {
            if (LilithSDK.getInstance().isMainProcess()){
                LilithSDK.getInstance().reportTraceLog(eventName,2,logInfo)
            }else{
                SdkManager.getInstance().getReporterCenter()?.getComponent(ReporterCenter.Method.ALILOG)?.reportTraceLog(eventName, "",2,logInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
