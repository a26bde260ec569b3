// Stand-in (stubs/) for the cloud media upload client, which no registry serves: sends the file with
// its upload signature to the media store of the stub server (api.base.url + /vod/upload) on a
// background thread, and reports the media id and URL, or an error code and message, on the main thread.
package com.syvoto.library.tx_upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TXUGCPublish {

    /** Returned by publishVideo / publishMedia when the upload started. */
    public static final int PUBLISH_STARTED = 0;
    public static final int ERR_NO_FILE = 1013;
    public static final int ERR_NO_SIGNATURE = 1012;
    public static final int ERR_NETWORK = 1003;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener videoListener;
    private TXUGCPublishTypeDef.ITXMediaPublishListener mediaListener;

    public TXUGCPublish(Context context, String customKey) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.videoListener = listener;
    }

    public void setListener(TXUGCPublishTypeDef.ITXMediaPublishListener listener) {
        this.mediaListener = listener;
    }

    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        return publish(param.videoPath, param.signature, (code, message, id, url) -> {
            TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
            result.retCode = code;
            result.descMsg = message;
            result.videoId = id;
            result.videoURL = url;
            videoListener.onPublishComplete(result);
        });
    }

    public int publishMedia(TXUGCPublishTypeDef.TXMediaPublishParam param) {
        return publish(param.mediaPath, param.signature, (code, message, id, url) -> {
            TXUGCPublishTypeDef.TXMediaPublishResult result = new TXUGCPublishTypeDef.TXMediaPublishResult();
            result.retCode = code;
            result.descMsg = message;
            result.mediaId = id;
            result.mediaURL = url;
            mediaListener.onMediaPublishComplete(result);
        });
    }

    private interface Completion {
        void complete(int code, String message, String id, String url);
    }

    private int publish(String path, String signature, Completion completion) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return ERR_NO_FILE;
        }
        if (signature == null || signature.isEmpty()) {
            return ERR_NO_SIGNATURE;
        }
        // The upload runs to completion with no intermediate reports, so onPublishProgress and
        // onMediaPublishProgress are never called here. The real upload client calls them with the
        // bytes sent and the total bytes while the file goes out.
        new Thread(() -> {
            try {
                JsonObject reply = upload(file, signature);
                boolean success = reply.get("success").getAsBoolean();
                String message = reply.get("message").getAsString();
                String id = success ? reply.get("mediaId").getAsString() : null;
                String url = success ? reply.get("mediaURL").getAsString() : null;
                int code = success ? 0 : reply.get("code").getAsInt();
                mainHandler.post(() -> completion.complete(code, message, id, url));
            } catch (Exception e) {
                mainHandler.post(() -> completion.complete(ERR_NETWORK, String.valueOf(e.getMessage()), null, null));
            }
        }, "TXUGCPublish").start();
        return PUBLISH_STARTED;
    }

    private static JsonObject upload(File file, String signature) throws Exception {
        String baseUrl = System.getProperty("api.base.url", "https://app.patient-portal.example");
        URL url = new URL(baseUrl + "/vod/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Signature", signature);
            connection.setFixedLengthStreamingMode(file.length());
            try (OutputStream out = connection.getOutputStream()) {
                Files.copy(file.toPath(), out);
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } finally {
            connection.disconnect();
        }
    }
}
