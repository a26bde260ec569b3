/*
 * Gives typed access to the inflated portal web-view layout. inflate builds the view and wraps it,
 * getRoot returns the view that an activity sets as its content, and patientWebView is the handle
 * other code uses to load pages and register bridge handlers.
 */
package com.syvoto.YZHpatient.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.syvoto.YZHpatient.R;

/**
 * View binding of activity_web_view_patient.xml, whose root is the web view itself.
 */
public final class ActivityWebViewPatientBinding {

    @NonNull
    private final BridgeWebView rootView;

    @NonNull
    public final BridgeWebView patientWebView;

    private ActivityWebViewPatientBinding(@NonNull BridgeWebView rootView, @NonNull BridgeWebView patientWebView) {
        this.rootView = rootView;
        this.patientWebView = patientWebView;
    }

    @NonNull
    public BridgeWebView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebViewPatientBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller still has to
        // set it as content. findViewById checks the root's own id first, so when the root carries
        // patientWebView both fields hold the same view.
        BridgeWebView root = (BridgeWebView) inflater.inflate(R.layout.activity_web_view_patient, null, false);
        return new ActivityWebViewPatientBinding(root, root.findViewById(R.id.patientWebView));
    }
}
