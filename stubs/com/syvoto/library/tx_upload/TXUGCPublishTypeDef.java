// Stand-in (stubs/) for the cloud media upload client, which no registry serves: its parameters,
// results and listeners.
package com.syvoto.library.tx_upload;

public class TXUGCPublishTypeDef {

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
    }

    public static class TXPublishResult {
        /** 0 on success, else the error code */
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public static class TXMediaPublishParam {
        public String signature;
        public String mediaPath;
    }

    public static class TXMediaPublishResult {
        /** 0 on success, else the error code */
        public int retCode;
        public String descMsg;
        public String mediaId;
        public String mediaURL;
    }

    public interface ITXMediaPublishListener {
        void onMediaPublishProgress(long uploadBytes, long totalBytes);

        void onMediaPublishComplete(TXMediaPublishResult result);
    }
}
