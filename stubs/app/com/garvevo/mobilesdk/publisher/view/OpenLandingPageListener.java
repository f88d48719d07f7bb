/*
 * Stand-in for the ad SDK's landing-page listener (the ad service is not rebuilt here); the app names its nested callback.
 */
package com.garvevo.mobilesdk.publisher.view;

public interface OpenLandingPageListener {
    interface NonModalLandingPageHandlerCallback {
    }
}
