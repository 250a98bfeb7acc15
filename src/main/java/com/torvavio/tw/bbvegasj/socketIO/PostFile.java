/*
 * Uploads a file, with guest and service ids, as a multipart POST on a new background thread using
 * the shared HttpUtils client. The server's JSON reply, minus its "result" key, goes to the
 * caller's Handler as a message whose what is API_KEYS.postfileSuccess. SocketIoUtils passes such
 * replies on to the chat socket. On failure the exception is only printed and no message is sent.
 */
package com.torvavio.tw.bbvegasj.socketIO;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFile {
    /**
     * Returns at once; the request and the handling of its reply run on the thread started at the
     * end of this method.
     */
    public void postMethod(final Handler handler, final String guestId,
                           final String serviceId, final File audioFile, final String socketUrl)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    BasicHttpContext localContext = new BasicHttpContext();
                    HttpClient client = HttpUtils.getHttpClient();
                    // Upload endpoint lives on the socket host without its port
                    String postURL = socketUrl.substring(0, socketUrl.lastIndexOf(":")) + "/fileUploadApi.php";
                    HttpPost post = new HttpPost(postURL);

                    MultipartEntity entity = new MultipartEntity();

                    entity.addPart("guest_id",
                            new StringBody(guestId, Charset.forName("UTF-8")));

                    entity.addPart("service_id",
                            new StringBody(serviceId,Charset.forName("UTF-8")));

                    String extension = getExtension(audioFile.getName());
                    String contentType = getContentType(extension);
                    // The part's MIME type is chosen from the file name's extension by
                    // getContentType below.
                    entity.addPart("uploadedfile", new FileBody(audioFile, contentType));

                    post.setEntity(entity);

                    HttpResponse resp = client.execute(post);
                    HttpEntity result = resp.getEntity();

                    String temp = EntityUtils.toString(result);
                    // A reply that is not a JSON object throws JSONException, which is only
                    // printed, so the handler gets nothing.
                    JSONObject myJsonObject = new JSONObject(temp);
                    myJsonObject.remove("result");
                    Message msg = new Message();
                    msg.obj = myJsonObject;
                    msg.what = API_KEYS.postfileSuccess;
                    handler.sendMessage(msg);
                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Only the exact lowercase extension "mp3" gives audio/mp3. Anything else, including
            // "MP3" or no extension, is labelled image/jpeg.
            private String getContentType(String extension)
            {
                String contentType = "image/jpeg";

                if("mp3".equals(extension)) contentType = "audio/mp3";

                return contentType;
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Returns the text after the last dot: "a.b.mp3" gives "mp3" and "clip" gives "". "clip." also
     * gives "" because split drops trailing empty strings.
     */
    protected String getExtension(String name)
    {
        String[] str = name.split("\\.");
        return str.length > 1 ? str[str.length - 1] : "";
    }
}
