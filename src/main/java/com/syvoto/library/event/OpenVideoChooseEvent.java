/*
 * Event carrying one mutable int index, always set by the constructor despite the 0 default.
 */
package com.syvoto.library.event;

public class OpenVideoChooseEvent {

    private int tagIndex = 0;

    public OpenVideoChooseEvent(int tagIndex) {
        this.tagIndex = tagIndex;
    }

    public int getTagIndex() {
        return tagIndex;
    }

    public void setTagIndex(int tagIndex) {
        this.tagIndex = tagIndex;
    }

}
