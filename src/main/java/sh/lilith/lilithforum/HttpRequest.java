/*
 * Wraps a URL, a parameter string and a response callback, and starts one HTTP call per get() or
 * post(). get() first folds the parameters into the query string. Both then hand send() the
 * method; send() schedules work through TaskExecutor.postToMain, picks HTTP or HTTPS from the URL
 * scheme and runs an HttpTask that reports back through the callback.
 */
package sh.lilith.lilithforum;

import java.net.MalformedURLException;
import java.net.URL;

import sh.lilith.lilithforum.common.network.IHttpCallback;

public class HttpRequest
{
	public static final String TAG = "w";

	public static HttpRequest instance;

	public String url;
	public String params;

	public IHttpCallback callback;

	public enum HttpMethod {GET, POST}

	public enum Protocol {HTTP, HTTPS}

	/* =============================================================================================================== */
	/* Public apis */
	/* =============================================================================================================== */

	public static HttpRequest create(final String url, String params, IHttpCallback callback)
	{
		return new HttpRequest(url, params, callback);
	}

	public HttpRequest(String url, String params, IHttpCallback callback)
	{
		this.url = url;
		this.callback = callback;
		this.params = params;
	}

	public void post()
	{
		send(HttpMethod.POST);
	}

	public void get()
	{
		if (!url.contains("?"))
		{
			url += "?" + params;
		}
		else if (url.substring(url.length() - 1).equals("?"))
		{
			url += params;
		}
		send(HttpMethod.GET);
	}

	private void send(final HttpMethod method)
	{
		try
		{
			TaskExecutor.postToMain(new Runnable()
			{
				@Override
				public void run()
				{
					Protocol protocol = null;

					try
					{
						URL parsedUrl = new URL(url);

						if (parsedUrl.getProtocol().toLowerCase().equals("https"))
						{
							protocol = Protocol.HTTPS;
						}
						else if (parsedUrl.getProtocol().toLowerCase().equals("http"))
						{
							protocol = Protocol.HTTP;
						}
					}
					catch (MalformedURLException e)
					{
						e.printStackTrace();
					}

					// A malformed URL or a scheme other than http or https leaves protocol null,
					// so no task runs and the callback is never called.
					if (protocol != null)
					{
						HttpTask task = new HttpTask(callback, method, protocol, params);
						task.execute(url);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
