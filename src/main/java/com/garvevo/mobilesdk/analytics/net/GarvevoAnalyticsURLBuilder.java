package com.garvevo.mobilesdk.analytics.net;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;

/**
 * Builder used for creating analytics tracking URL.
 */
public class GarvevoAnalyticsURLBuilder {

    private static final String DEFAULT_PATH = "analytic/event";
    
    /**
     * URL instance builder
     */
    private StringBuilder urlAddress;
    private String path;
    private boolean destroyed = false;

    /**
     * Constructor
     *
     * @param config SDK configuration.
     */
    public GarvevoAnalyticsURLBuilder(GarvevoMobileAnalyticsConfiguration config) {
        urlAddress = new StringBuilder();

        // Append scheme
        urlAddress.append(config.getScheme());
        urlAddress.append("://");

        // Append domain
        urlAddress.append(config.getDomain());

        // Append optional port
        if (config.getPort() > 0) {
            // The port is added only when it is positive, so a port of 8080 yields "://host:8080".
            urlAddress.append(":");
            urlAddress.append(config.getPort());
        }
    }

    public String buildURL() {
        if (destroyed) {
            throw new IllegalStateException("You can not use buildURL() twice. Please create " +
                    "a new GarvevoAnalyticsURLBuilder instance.");
        }

        // Append path
        if (path != null) {
            urlAddress.append(path);
        }
        // Marks the builder as used, because calling buildURL again would append the path twice to
        // the same buffer.
        destroyed = true;

        // Return full URL
        return urlAddress.toString();
    }

    public GarvevoAnalyticsURLBuilder appendPath(String path) {
        this.path = "/" + path;
        return this;
    }

    public void appendDefaultPath() {
        appendPath(DEFAULT_PATH);
    }
}
