/*
 * Stand-in for the ad SDK's banner configuration (the ad service is not rebuilt here).
 * It only keeps the values that the app sets; nothing is sent anywhere.
 */
package com.garvevo.mobilesdk.publisher.configuration;

public class GarvevoAdConfiguration {
    private final String appName;
    private String alias;
    private String domain;
    private int networkId;
    private int subnetworkId;
    private boolean imageBannerResize;

    public GarvevoAdConfiguration(String appName) {
        this.appName = appName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    public void enableImageBannerResize(boolean enable) {
        this.imageBannerResize = enable;
    }
}
