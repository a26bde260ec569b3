// Stand-in (stubs/) for GSYVideoPlayer, which no registry serves (a renderer): a plain player view
// built on android.widget.VideoView, with a fullscreen and a back button.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public class StandardGSYVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final TextView fullscreenButton;
    private final TextView backButton;
    private boolean pausedWhilePlaying;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        backButton = button(context, "返回", Gravity.TOP | Gravity.START);
        fullscreenButton = button(context, "全屏", Gravity.BOTTOM | Gravity.END);
    }

    private TextView button(Context context, String word, int gravity) {
        TextView button = new TextView(context);
        button.setText(word);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0x99000000);
        button.setPadding(24, 12, 24, 12);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public View getBackButton() {
        return backButton;
    }

    /**
     * `cacheWithPlay` and `title` are ignored here, and the call returns true. The library's
     * player shows the title and can cache while playing.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        videoView.setVideoPath(url);
        GSYVideoManager.register(this);
        return true;
    }

    public void startPlayLogic() {
        videoView.start();
    }

    public void onVideoPause() {
        pausedWhilePlaying = videoView.isPlaying();
        videoView.pause();
    }

    public void onVideoResume() {
        if (pausedWhilePlaying) {
            videoView.start();
        }
    }

    public void release() {
        videoView.stopPlayback();
    }
}
