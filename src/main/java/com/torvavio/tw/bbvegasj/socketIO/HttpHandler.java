/*
 * Runs the app's calls to the announcement service and its file downloads; most static methods
 * start their own background thread, so they can be called from the UI thread. Results reach the
 * UI only through a caller's Handler: getAnnounceList posts the list as JSON text, and DownloadMp3
 * posts success or failure with the file name. The remaining calls ignore the reply. Downloads go
 * through WriteFile, which opens an HTTPS stream with getInputStreamFromUrl and hands it to
 * FileUtils to write under external storage.
 */
package com.torvavio.tw.bbvegasj.socketIO;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler {

	private static String TAG = "HttpHandler";
	/**
	 * Only the instance method download assigns this.
	 */
	private static URL url = null;
	/**
	 * Last announcement list parsed; a background thread writes it.
	 */
	private static JSONArray list ;
	/**
	 * Handler from the latest getAnnounceList call. A second call made before the first finishes
	 * replaces it, so both results go to the newer handler.
	 */
	private static Handler  handler ;
	private static SharedPreferences settings;

	public static void login( String _account , String _password , String _deviceid)
	{

		Runnable runnable = new Runnable() {

			public void run() {

				// Account, password and device id are URL-encoded into the query string; the reply
				// from the post is not used.
				String	uriAPI = "https://announce.example/service/api/announce/login"+"?account="+ Uri.encode(_account) +"&password="+Uri.encode(_password)+"&deviceId=" + Uri.encode(_deviceid);
				HttpUtils.post_url_contents(uriAPI);
			}
		};
		new Thread(runnable).start();
	}

	public static void logout( String _account)
	{
		Runnable runnable = new Runnable() {

			public void run() {

				try {
					String uriAPI = "https://announce.example/service/api/announce/logout"+"?token=0&account="+ Uri.encode(_account) +"&keep=1"  ;
					HttpUtils.getMethodToGetContent(uriAPI);
					}
				 catch (IOException e){
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();

	}

	public static void getAnnounceList( Handler  _handler )
	{
		handler  = _handler ;
		Runnable runnable = new Runnable() {

			public void run() {

				try {
					 // Asks for the first 100 records for memberId 1 every time.
					 String	uriAPI = "https://announce.example/service/api/announce/getAnnounceList"+"?recordNum=100&recordStart=0&memberId="+"1"+"&showStatus=0&typeId=0"  ;
					 String  retSrc = HttpUtils.getMethodToGetContent(uriAPI);
					 JSONObject jsonObj = new JSONObject(retSrc);
					// getString throws JSONException when total is absent, so such a response
					// sends no message.
					String total = jsonObj.getString("total");
					list = jsonObj.getJSONArray("list");

					// The list goes out as its JSON text under key list, with what set to
					// AnnounceList. After a parse or I/O error the handler receives nothing.
					Message msg = new Message();
					msg.what = API_KEYS.AnnounceList;
					Bundle bundle = new Bundle();
					bundle.putString("list", list.toString());

					msg.setData(bundle);
					handler.sendMessage(msg);

				}
				catch (JSONException e){

					e.printStackTrace();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();

	}

	/**
	 * Chooses the host by extension: a name ending in mp3 in any case goes to the audio host,
	 * anything else to the media host. A name with no dot uses the whole lowercased name as its
	 * extension. The file is saved in a fixed folder under external storage.
	 */
	public static void DownloadImg(String filename)throws Exception
	{
		final String tmp = filename;
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				String file_url;
				String extension = tmp.substring(tmp.lastIndexOf(".") + 1, tmp.length()).toLowerCase();
				if (extension.equals("mp3")) {
					file_url = "https://audio.example/uploads/audio/" + tmp;
				} else {
					file_url = "https://media.example/uploads/" + tmp;
				}
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BBIN/iTalking/";
				WriteFile(file_url,filePath,tmp);
			}
		};
		new Thread(runnable).start();
	}

	public static void DownloadMp3(final Handler handler, String filename, String it_host, String audioPath) throws Exception
	{
		final String tmp = filename;
		final String audioUrl = it_host;
		final String audioFilePath = audioPath;

		Runnable runnable = new Runnable()
		{
			public void run()
			{
				Message message = new Message();
				String extension = tmp.substring(tmp.lastIndexOf(".") + 1, tmp.length()).toLowerCase();
				String file_url;
				if (extension.equals("mp3"))
				{
					file_url = "https://" + audioUrl +  audioFilePath  + tmp;
				}
				else
				{
					file_url = "https://" + audioUrl + audioFilePath  + tmp;
				}

				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BBIN/iTalking/";
				int ret = WriteFile(file_url, filePath, tmp);
				// WriteFile returns 1 for an existing file and 0 after a fresh write, so both
				// count as success. On -1 the failure message is sent and logged. The file name
				// travels in obj in either case.
				if (ret >= 0)
				{
					message.what = API_KEYS.downloadMP3Success;
					message.obj = tmp;
					handler.sendMessage(message);
				}
				else
				{
					message.what = API_KEYS.downloadMP3Fail;
					message.obj = tmp;
					handler.sendMessage(message);
					Log.d("DownloadMp3", "Download MP3 File Fail : " + ret);
				}

			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Sets an announcement's status to isFollow on its own thread; the reply is discarded.
	 */
	public static void SetFollow(String announcePId )throws Exception
	{
		final String tmp = announcePId;
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				String file_url = "https://announce.example/service/api/announce/convertAnnounceStatus" + "?announcePId=" + tmp+"&status=isFollow";
				try {
					HttpUtils.getMethodToGetContent(file_url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Same request as SetFollow, with status rowDelete.
	 */
	public static void SetRowDelete(String announcePId )throws Exception
	{
		final String tmp = announcePId;
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				String file_url = "https://announce.example/service/api/announce/convertAnnounceStatus" + "?announcePId=" + tmp+"&status=rowDelete";
				try {
					HttpUtils.getMethodToGetContent(file_url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Posts the file as one multipart/form-data part named uploadedfile, labelled image/png with
	 * filename image, whatever its real type. Each response line is parsed and its fileName read,
	 * but nothing is returned or sent to a handler.
	 */
	public static void Upload( File imageFile )
	{

		Runnable runnable = new Runnable() {
			public void run() {

				Log.i(HttpHandler.TAG, "upload start");
				try
				{
					 DataOutputStream dos;

					// open a URL connection to the Servlet
					FileInputStream fileInputStream = new FileInputStream(new File(imageFile.getPath()));
					URL url = new URL("https://announce.example/service/api/announce/uploadFile");
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "keep-alive");
					conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary===================================");
					conn.setDoOutput(true);
					conn.setDoInput(true);
				    // Don't use a cached copy.
					conn.setUseCaches(false);
					String strMultiPart = "--==================================\r\n";

				    String strContentDisposition = "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"image\"";
					String strContentType = "Content-Type: image/png";

					 dos = new DataOutputStream(conn.getOutputStream());

					dos.writeBytes(strMultiPart);
					dos.writeBytes(strContentDisposition + "\r\n");
					dos.writeBytes(strContentType + "\r\n" + "\r\n");

					// create a buffer of the available size
					int iBytesAvailable = fileInputStream.available();
					byte[] byteData = new byte[iBytesAvailable];
					// read file and write it into form...
					int iBytesRead = fileInputStream.read(byteData, 0, iBytesAvailable);
					while (iBytesRead > 0)
					{
						dos.write(byteData, 0, iBytesRead);
						iBytesRead = fileInputStream.read(byteData, 0, byteData.length);
					}
					fileInputStream.close();
					// end of multipart
					byte[] end_data = ("\r\n--==================================--\r\n").getBytes();
					dos.write(end_data);

					dos.flush();

					// getInputStream throws IOException for an HTTP error status, which the catch
					// below prints.
					InputStream is = conn.getInputStream();
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					String line;
					StringBuffer response = new StringBuffer();
					while ((line = rd.readLine()) != null)
					{
						response.append(line);
						// A response line that is not JSON, or that lacks fileName, throws
						// JSONException and ends the reading.
						JSONObject jsonObj = new JSONObject(line);
						String fileName = jsonObj.get("fileName").toString();
						response.append('\r');
					}
					rd.close();
					dos.close();
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Fetches urlStr on the calling thread and joins its lines with no separators. On any failure
	 * it returns whatever was read so far, possibly an empty string. A plain http URL fails the
	 * cast to HttpsURLConnection and so yields an empty result.
	 */
	public String download(String urlStr) {
		StringBuffer sb = null;
		sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpsURLConnection urlConn = (HttpsURLConnection) url
					.openConnection();
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Returns 1 when FileUtils reports fileName as existing (the check uses the name alone, not
	 * path). Returns 0 once write2SDFromInput returns a file, and -1 if the stream cannot be
	 * opened or the write returns null.
	 */
	public static int WriteFile(String urlStr,String path,String fileName)
	{
		int ret = -1;
		InputStream inputStream = null;
		FileUtils fileUtils = new FileUtils();
		if (fileUtils.isFileExist(fileName))
		{
			ret = 1;
		}
		else
		{
			try
			{
				inputStream = HttpHandler.getInputStreamFromUrl(urlStr);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return ret;
			}
			File resultFile = fileUtils.write2SDFromInput(path,fileName,inputStream);
			if(resultFile !=null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * A plain http URL makes the cast throw ClassCastException, which is not an IOException and so
	 * passes through WriteFile's catch.
	 */
	private static InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException
	{
		URL url = new URL(urlStr);
		HttpsURLConnection urlConn = (HttpsURLConnection) url
				.openConnection();
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}

}
