/*
 * Uploads an image picked by content Uri as a multipart POST form, sending the key, policy,
 * signature and access key id as text fields, and reports the HTTP outcome as a small JSON object.
 * upload starts an UploadTask. On its background thread, buildRequest copies the Uri content to a
 * temp file through saveUriToFile. postMultipart then compresses that file into a second temp file
 * when it can, streams the form, deletes both temp files and reads the response. The callback gets
 * that JSON on the main thread, or null if any step threw.
 */
package sh.lilith.lilithforum.common;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.BitmapUtils;
import sh.lilith.lilithforum.FileUtils;
import sh.lilith.lilithforum.ForumManager;

public class ImageUploadManager
{
	/**
	 * Passed as the limit argument of BitmapUtils.compressImageFile; it is a mutable static, so a
	 * change affects every later upload.
	 */
	public static int compressLimit = 5760;


	/**
	 * The holder class delays creating the shared instance until getInstance is first called.
	 */
	public static class InstanceHolder
	{
		public static final ImageUploadManager instance = new ImageUploadManager();

		public static ImageUploadManager getInstance()
		{
			return instance;
		}
	}

	public static ImageUploadManager getInstance()
	{
		return InstanceHolder.getInstance();
	}

	public ImageUploadManager()
	{

	}

	public interface Callback
	{
		void complete(JSONObject response);
	}

	/**
	 * Each call runs its own AsyncTask; callback must be non-null, because onPostExecute calls it
	 * without a check.
	 */
	public void upload(String url, String accessKeyId, String key, String policy, String signature, Uri uri, Callback callback)
	{
		UploadTask task = new UploadTask(callback, uri);
		task.execute(url, accessKeyId, key, policy, signature);
	}

	public static class UploadTask extends AsyncTask<String, Void, JSONObject>
	{
		public Callback callback;
		public Uri uri;

		public UploadTask(Callback callback, Uri uri)
		{
			this.callback = callback;
			this.uri = uri;
		}

		@Override
		public JSONObject doInBackground(String... strings)
		{
			// The order must match execute() in upload().
			String url = strings[0];
			String accessKeyId = strings[1];
			String key = strings[2];
			String policy = strings[3];
			String signature = strings[4];
			try
			{
				// Any exception, including a failed Uri copy, ends here and becomes a null result
				// for the callback.
				return buildRequest(url, accessKeyId, key, policy, signature, uri);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(JSONObject jsonObject)
		{
			super.onPostExecute(jsonObject);
			callback.complete(jsonObject);
		}

		public JSONObject buildRequest(String url, String accessKeyId, String key, String policy, String signature, Uri uri) throws IOException, JSONException
		{
			// LinkedHashMap keeps insertion order, so the fields are written with key first and
			// Signature last.
			Map<String, String> entries = new LinkedHashMap<String, String>();

			entries.put("key", key);
			// This sends the Uri's path as a text field; it is not the filename used on the file
			// part.
			entries.put("Content-Disposition", "attachment;filename=" + uri.getPath());

			entries.put("OSSAccessKeyId", accessKeyId);
			entries.put("policy", policy);
			entries.put("Signature", signature);
			// saveUriToFile returns null when the copy fails; new File(null) then throws a
			// NullPointerException inside postMultipart, which is rethrown here.
			return postMultipart(url, entries, getInstance().saveUriToFile(uri));
		}

		/**
		 * Returns error_code 0 for a 2xx status and 1 otherwise, with error_message holding the
		 * response body, each line ending in a newline. Exceptions are printed and rethrown, and
		 * the connection is disconnected in every case.
		 */
		public static JSONObject postMultipart(String path, Map<String, String> params, String localPath) throws IOException, JSONException
		{
			HttpURLConnection conn = null;
			try
			{
				String BOUNDARY = "9431149156168"; // boundary就是request头和上传文件内容的分隔符
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// The Content-Type header and the body use the same BOUNDARY; getBytes encodes
				// text in the platform default charset.
				OutputStream out = new DataOutputStream(conn.getOutputStream());
				// text
				if (params != null)
				{
					StringBuffer strBuf = new StringBuffer();
					Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
					int i = 0;
					while (iter.hasNext())
					{
						Map.Entry<String, String> entry = iter.next();
						String inputName = entry.getKey();
						String inputValue = entry.getValue();
						if (inputValue == null)
						{
							continue;
						}
						// i counts the parts written, so CRLF goes only between parts. For
						// example, two params give --B CRLF, header, CRLF CRLF, v1, then CRLF --B
						// and so on, with no trailing CRLF. A null value is skipped and does not
						// increase i.
						if (i > 0)
						{
							strBuf.append("\r\n");
						}
						strBuf.append("--").append(BOUNDARY).append("\r\n");
						strBuf.append("Content-Disposition: form-data; " + "name=\"").append(inputName).append("\"\r\n\r\n");
						strBuf.append(inputValue);
						i++;
					}
					out.write(strBuf.toString().getBytes());
				}

				File file = new File(localPath);

				String compressPath = FileUtils.createTempImagePath(ForumManager.getInstance().getContext());
				String imagePath = file.getAbsolutePath();
				// If compression succeeds, the compressed temp file is sent; otherwise the plain
				// copy is sent.
				if (BitmapUtils.compressImageFile(imagePath, compressPath, compressLimit))
				{
					file = new File(compressPath);
				}

				String filename = file.getName();

				// file
				StringBuffer fileBuf = new StringBuffer();
				// The leading CRLF ends the last text part, which was written without one.
				fileBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
				fileBuf.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(filename).append("\"\r\n");
				fileBuf.append("Content-Type: ").append("application/octet-stream").append("\r\n\r\n");
				out.write(fileBuf.toString().getBytes());
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				int bytes = 0;
				byte[] bufferOut = new byte[1024];
				try
				{
					while ((bytes = in.read(bufferOut)) != -1)
					{
						out.write(bufferOut, 0, bytes);
					}
				}
				finally
				{
					// The temp files are removed even if streaming fails, and before the closing
					// boundary is written or the response is read.
					in.close();
					// Neither temp copy is needed past this point.
					FileUtils.deleteFile(localPath);
					FileUtils.deleteFile(compressPath);
				}
				// 结尾
				byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
				// The closing delimiter is the boundary followed by two dashes.
				out.write(endData);
				out.flush();
				out.close();

				JSONObject responseJson = null;
				// 结果编码
				int res = conn.getResponseCode();
				{
					responseJson = new JSONObject();
					// A status outside 200 to 299 only sets error_code to 1; the body is still
					// read and returned, not thrown.
					if(res >= 200 && res < 300)
					{
						responseJson.putOpt("error_code", 0);
					}
					else
					{
						responseJson.putOpt("error_code", 1);
					}

					// 获得上传返回自
					StringBuffer result = new StringBuffer();
					// Past a 2xx status the body comes on the error stream.
					BufferedReader reader = new BufferedReader(new InputStreamReader(res >= 200 && res < 300 ? conn.getInputStream() : conn.getErrorStream()));
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						result.append(line).append("\n");
					}

					responseJson.putOpt("error_message", result.toString());

					reader.close();
				}
				return responseJson;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if (conn != null)
				{
					conn.disconnect();
				}
			}
		}
	}


	/**
	 * Copies the content behind the Uri into a new temp image file and returns its path, or null
	 * if the copy fails; a FileNotFoundException from openInputStream is passed up.
	 */
	public String saveUriToFile(Uri uri) throws FileNotFoundException
	{
		InputStream stream = ForumManager.getInstance().getContext().getContentResolver().openInputStream(uri);
		return saveStreamToFile(stream);
	}

	/**
	 * A non-null stream is closed in every case, and a failed write returns null instead of a
	 * path.
	 */
	private String saveStreamToFile(InputStream stream)
	{
		if (stream == null)
		{
			return null;
		}

		String filePath = null;
		try
		{
			filePath = FileUtils.createTempImagePath(ForumManager.getInstance().getContext());
			File file = new File(filePath);
			OutputStream output = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[6 * 1024]; // or other buffer size
				int read;
				while ((read = stream.read(buffer)) != -1)
				{
					output.write(buffer, 0, read);
				}
				output.flush();
			}
			finally
			{
				output.close();
			}
		}
		catch (FileNotFoundException ex)
		{
			filePath = null;
			ex.printStackTrace();
		}
		catch (IOException e)
		{
			filePath = null;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return filePath;
	}
}
