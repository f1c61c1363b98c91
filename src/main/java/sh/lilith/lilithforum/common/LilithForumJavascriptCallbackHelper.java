/*
 * Receives values from page JavaScript and passes each one to callbacks registered by parameter
 * name. One shared instance holds the callback map. JSBridgeModel adds an entry before it asks the
 * page and removes it when its reply arrives.
 */
package sh.lilith.lilithforum.common;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LilithForumJavascriptCallbackHelper
{
	public interface Callback
	{
		void onStringReturn(String data, String paramName);
	}

	public Map<String, Callback> mCallbacks;

	public static final LilithForumJavascriptCallbackHelper mInstance = new LilithForumJavascriptCallbackHelper();

	public static LilithForumJavascriptCallbackHelper getInstance()
	{
		return mInstance;
	}

	public LilithForumJavascriptCallbackHelper()
	{
		// Requests register on the main thread while the page's replies come on the bridge thread.
		mCallbacks = Collections.synchronizedMap(new HashMap<String, Callback>());
	}

	public void addCallback(String paramName, Callback callback)
	{
		// A second callback under the same name replaces the first.
		mCallbacks.put(paramName, callback);
	}

	@JavascriptInterface
	public void getParamString(String param, String name)
	{
		// iterate over a copy, callbacks may remove themselves
		for (String key : new ArrayList<String>(mCallbacks.keySet()))
		{
			Callback callback = mCallbacks.get(key);
			// A key removed after the copy was made returns null and is skipped.
			if(callback != null)
			{
				callback.onStringReturn(param, name);
			}
		}
	}

	public void removeCallback(String paramName)
	{
		mCallbacks.remove(paramName);
	}

	/**
	 * JavaScript built by JSBridgeModel calls the helper by this name.
	 */
	public static String getJavaScriptName()
	{
		return "LilithForumJavascriptCallbackHelper";
	}
}
