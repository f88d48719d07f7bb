/*
 * Stand-in for the ad SDK's banner callback (the ad service is not rebuilt here): the members the app implements.
 */
package com.garvevo.mobilesdk.publisher.view;

public interface GarvevoBannerViewCallback {
    void onAdDidResize(BannerResizeProperties properties);

    BannerResizeBehavior onAdWillResize(BannerResizeProperties properties);

    void onCustomMediation();

    boolean shouldInterceptLandingPageOpening(String landingPageUrl, OpenLandingPageListener.NonModalLandingPageHandlerCallback callback);

    void onAdSuspend();

    void onAdResume();

    void onAdLeave();

    void onAdDefault();

    void onAdFailure();

    void onAdSuccess();
}
