/*
 * Stand-in for the ad SDK's banner view (the ad service is not rebuilt here).
 * A plain, empty view: it keeps its configuration and callback and loads nothing.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;

public class GarvevoBannerView extends View {
    private GarvevoAdConfiguration configuration;
    private GarvevoBannerViewCallback callback;
    private boolean viewable;

    public GarvevoBannerView(Context context) {
        super(context);
    }

    public GarvevoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdConfiguration(GarvevoAdConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setViewCallback(GarvevoBannerViewCallback callback) {
        this.callback = callback;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    /** Loads nothing: there is no ad service. */
    public void load() {
    }

    public void stop() {
    }
}
