/*
 * Sends files and an optional user id to one URL in a hand-built multipart body, then turns the
 * HTTP outcome into a state code and JSON text. The constructor fixes the URL, listener, request
 * code and user id, and execute takes one list of files. doInBackground writes state and data,
 * which onPostExecute later reads on the main thread and passes, with the request code, to the
 * listener.
 */
package com.elretro.shouyouxia.task;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.lib.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Posts image files as multipart/form-data (each file in a part named "file", the user id, when
 * given, in a part named "userId") and reports the {"state","data"} reply to the listener on the
 * main thread, like ServiceLib: data is passed on as raw JSON text. Failures give the same
 * client-made states: 97 timeout, 96 no connection, 98 other errors and HTTP errors, 99 an
 * unreadable reply; data is then "".
 */
public class UploadImageTask extends AsyncTask<List<File>, Void, Void> {

    /**
     * Marks the start of every part and, followed by "--", the end of the body, so it must not
     * occur inside any file's bytes.
     */
    private static final String BOUNDARY = "----shouyouxiaUploadBoundary";
    private String url;
    private ServiceListener serviceListener;
    private int requestCode;
    private String userId;
    private int state;
    /**
     * Stays "" on every failure path, since only a fully checked reply sets it.
     */
    private String data = "";

    public UploadImageTask(String url, ServiceListener serviceListener, int requestCode) {
        this(url, serviceListener, requestCode, null);
    }

    public UploadImageTask(String url, ServiceListener serviceListener, int requestCode, String userId) {
        this.url = url;
        this.serviceListener = serviceListener;
        this.requestCode = requestCode;
        this.userId = userId;
    }

    @Override
    protected Void doInBackground(List<File>... params) {
        String reply;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Either limit running out raises SocketTimeoutException, which is reported as 97.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            if (userId != null) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n"
                        + userId + "\r\n").getBytes("UTF-8"));
            }
            // Only the first list given to execute is sent.
            for (File file : params[0]) {
                // Guessed from the file extension; an unknown extension falls back to
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                // Each file is read whole into memory before it is written.
                out.write(readAll(new FileInputStream(file)));
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Integer division keeps only 2xx: 200/100 is 2, while 404/100 is 4 and gives state
            // 98.
            if (connection.getResponseCode() / 100 != 2) {
                Log.error(getClass(), "upload failed with HTTP " + connection.getResponseCode());
                state = 98;
                return null;
            }
            reply = new String(readAll(connection.getInputStream()), "UTF-8");
            connection.disconnect();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            state = 97;
            return null;
        } catch (ConnectException | UnknownHostException e) {
            e.printStackTrace();
            state = 96;
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            state = 98;
            return null;
        }
        Log.info(getClass(), " response is " + reply);
        try {
            JsonNode rootNode = new ObjectMapper().readTree(reply);
            // state must be a JSON number: its node text, e.g. "0", is what parseInt reads.
            state = Integer.parseInt(rootNode.get("state").toString());
            if (rootNode.get("data") == null) {
                throw new IOException("reply without data");
            }
            // data stays JSON text: an object keeps its braces, and a string value keeps its
            // surrounding quotes.
            data = rootNode.get("data").toString();
        } catch (IOException e) {
            e.printStackTrace();
            state = 99;
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground; the Status message is always empty.
     */
    @Override
    protected void onPostExecute(Void result) {
        // Named in full: inside an AsyncTask the simple name Status means AsyncTask.Status.
        serviceListener.onResponse(requestCode, new com.elretro.shouyouxia.http.Status(state, ""), data);
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1, then closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
