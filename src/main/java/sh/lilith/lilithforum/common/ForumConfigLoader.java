/*
 * Fetches a JSON configuration for one environment id with an HTTP GET on a background thread, and
 * hands the parsed object to a callback on the main thread. fetch creates a new loader for each
 * call, since an AsyncTask can be executed only once. doInBackground builds the URL, reads the
 * body and parses it, and onPostExecute forwards the result, which is null on any failure.
 */
package sh.lilith.lilithforum.common;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ForumConfigLoader extends AsyncTask<String, Void, JSONObject>
{
	public interface Callback
	{
		void onFinished(JSONObject root);
	}

	public Callback mCallback;

	public static void fetch(String env, Callback callback)
	{
		ForumConfigLoader loader = new ForumConfigLoader(callback);
		loader.execute(env);
	}

	public ForumConfigLoader(Callback callback)
	{
		mCallback = callback;
	}

	@Override
	public JSONObject doInBackground(String... strings)
	{
		String env = strings[0];

		// The system property lilithforum.env_url points a run or test at a server on this machine.
		String urlStr = System.getProperty("lilithforum.env_url", "https://conf.forum.example/api/forum/env?env_id=") + env;

		HttpURLConnection urlConnection = null;
		try
		{
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(5 * 1000);

			// For a 4xx or 5xx status getInputStream throws, which lands in the catch and gives a
			// null result.
			InputStream inputStream = urlConnection.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = null;
			StringBuilder resultBuffer = new StringBuilder();
			String tempLine;

			reader = new BufferedReader(inputStreamReader);

			// Lines are joined without separators; for JSON this only drops whitespace between
			// tokens.
			while ((tempLine = reader.readLine()) != null)
			{
				resultBuffer.append(tempLine);
			}

			return new JSONObject(resultBuffer.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(JSONObject jsonObject)
	{
		super.onPostExecute(jsonObject);
		// mCallback must be non-null, and it receives null when the request or the parse failed.
		mCallback.onFinished(jsonObject);
	}
}
