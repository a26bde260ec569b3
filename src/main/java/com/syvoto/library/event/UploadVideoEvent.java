/*
 * Event carrying a list of video paths.
 */
package com.syvoto.library.event;

import java.util.LinkedList;

public class UploadVideoEvent {

    private final LinkedList<String> videoPathList = new LinkedList<>();

    public UploadVideoEvent(LinkedList<String> videoPathList) {
        // Copies the caller's list, so later changes to it are not seen here; a null argument
        // makes addAll throw.
        this.videoPathList.clear();
        this.videoPathList.addAll(videoPathList);
    }

    public LinkedList<String> getVideoPathList() {
        return videoPathList;
    }

}
