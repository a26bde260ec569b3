/*
 * Read-only patientInfo text sent with APPvideoRecorder. The video screen displays it unchanged.
 */
package com.syvoto.library.bean;

/**
 * 网页端请求录制视频时传递的数据
 */
public class WebPageBean {

    private String patientInfo;

    public String getPatientInfo() {
        return patientInfo;
    }
}
