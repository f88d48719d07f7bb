/*
 * Stand-in for the ad SDK's resize properties (the ad service is not rebuilt here); the app only passes it on.
 */
package com.garvevo.mobilesdk.publisher.view;

public class BannerResizeProperties {
}
