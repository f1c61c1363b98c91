/*
 * Exchanges data with the page's Bridge object by loading javascript: URLs into a WebView.
 * requestParams registers a one-shot callback in the shared LilithForumJavascriptCallbackHelper
 * under paramName, then asks the page to send Bridge.getParam for that name back to the helper.
 */
package sh.lilith.lilithforum.common;

import android.webkit.WebView;

import org.json.JSONObject;

public class JSBridgeModel
{
	public interface Callback
	{
		void getParams(String params, JSBridgeModel model);
	}

	public String paramName;
	public JSONObject params;
	public Callback callback;

	public void requestParams(final WebView webView, final Callback resultCallback)
	{
		if (resultCallback == null)
		{
			return;
		}

		final String getParamCall = "Bridge.getParam(";
		// With no name or no WebView, the callback runs at once on the caller's thread with null
		// data.
		if (this.paramName == null || webView == null)
		{
			resultCallback.getParams(null, this);
		}
		else
		{
			LilithForumJavascriptCallbackHelper.getInstance().addCallback(this.paramName, new LilithForumJavascriptCallbackHelper.Callback()
			{
				@Override
				public void onStringReturn(String data, String paramName)
				{
					// The helper passes every reply to every callback, so replies for other names
					// are ignored, and this callback removes itself after its first match.
					if(paramName.equals(JSBridgeModel.this.paramName))
					{
						resultCallback.getParams(data, JSBridgeModel.this);
						LilithForumJavascriptCallbackHelper.getInstance().removeCallback(paramName);
					}
				}
			});
			// paramName goes into Bridge.getParam without quotes and into the second argument in
			// single quotes; for example, user gives getParamString(Bridge.getParam(user),
			// 'user').
			String paramString = getParamCall + this.paramName + ")";
			String callbackJavascriptName = LilithForumJavascriptCallbackHelper.getJavaScriptName();
			String jsCode = "javascript:" + callbackJavascriptName + ".getParamString(" + paramString + ", '" + this.paramName + "');void(0);";
			webView.loadUrl(jsCode);
		}
	}

	public void postMessage(WebView webView, JSONObject msg)
	{
		if (msg == null)
		{
			return;
		}

		String postParamCall = "Bridge.postMessage(";
		// The JSON text of msg is placed directly as the argument to Bridge.postMessage; webView
		// must be non-null.
		String postCode = "javascript:" + postParamCall + msg.toString() + ");void(0);";
		webView.loadUrl(postCode);
	}
}
