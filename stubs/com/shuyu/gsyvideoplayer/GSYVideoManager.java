// Stand-in (stubs/) for GSYVideoPlayer, which no registry serves (a renderer): stops every player.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {

    private static final List<StandardGSYVideoPlayer> PLAYERS = new ArrayList<>();

    public static void register(StandardGSYVideoPlayer player) {
        if (!PLAYERS.contains(player)) {
            PLAYERS.add(player);
        }
    }

    public static void releaseAllVideos() {
        for (StandardGSYVideoPlayer player : PLAYERS) {
            player.release();
        }
        PLAYERS.clear();
    }
}
