/*
 * Stand-in for the ad SDK's resize behaviour (the ad service is not rebuilt here); the app only returns it.
 */
package com.garvevo.mobilesdk.publisher.view;

public class BannerResizeBehavior {
}
