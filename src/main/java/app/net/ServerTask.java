/*
 * Sends one request per task and delivers the reply text to a ResultCallback. The constructor
 * copies the caller's params and adds the stored token and vtoken, so each request carries both
 * values, empty when not stored. doInBackground sends a URL-encoded form, or a multipart body when
 * files is non-null, then reads the response or error stream. Any exception's text becomes the
 * result instead. onPostExecute passes that text with the task's tag to callback, which must be
 * assigned before execute.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends params (and files, as multipart) to AppUtils.serverUrl + action in the background, with
 * the stored session tokens, and hands the reply text to callback.onResult on the main thread.
 */
public class ServerTask extends AsyncTask<String, Void, String> {
    /**
     * The callback is public and set after construction; if it is left null, the reply is dropped.
     */
    public ResultCallback callback;
    private final HashMap<String, String> params;
    private final File[] files;
    private final String tag;

    public ServerTask(Context context, HashMap<String, String> params, File[] files, String tag) {
        // The params are copied so the token entries are not added to the caller's map.
        this.params = new HashMap<String, String>(params);
        this.params.put("token", AppUtils.getCustomPref(context, "token"));
        this.params.put("vtoken", AppUtils.getCustomPref(context, "vtoken"));
        this.files = files;
        this.tag = tag;
    }

    // request holds the action and the method, as AppUtils.makeStringArray makes them.
    @Override
    protected String doInBackground(String... request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.serverUrl + request[0]).openConnection();
            connection.setRequestMethod(request[1]);
            connection.setDoOutput(true);
            DataOutputStream out;
            // A null files array selects the plain form. An empty array still sends multipart,
            // carrying only the fields.
            if (files == null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                out = new DataOutputStream(connection.getOutputStream());
                out.write(form.toString().getBytes("UTF-8"));
            } else {
                // Each part opens with "--" plus this boundary, and the body closes with the
                // boundary followed by "--". The boundary text must not occur inside any part.
                String boundary = "----poets" + System.currentTimeMillis();
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                out = new DataOutputStream(connection.getOutputStream());
                for (Map.Entry<String, String> param : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (File file : files) {
                    // Every file goes under the same field, images[], and is labelled image/jpeg
                    // whatever its contents.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"images[]\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                    out.write(Files.readAllBytes(file.toPath()));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            out.close();
            // For status 400 and above the error stream is read, so a failing server's body
            // reaches the callback as an ordinary result.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            // The exception text is not JSON, so a caller that parses JSON, such as
            // MainActivity.onResult, ends up in its catch.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        if (callback != null) {
            // No extra args are passed, so args is always empty for callbacks from this task.
            callback.onResult(reply, tag);
        }
    }
}
