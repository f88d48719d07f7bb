package com.garvevo.mobilesdk.analytics.configuration;

/**
 * Configuration for Analytics Library. There is possibility to set given parameters:
 * <ul>
 * <li> port - optional. Sets port of the endpoint url for the data requests. Default value is set
 *        to: 0.
 * <li> domain - mandatory. Sets domain of the endpoint url for the data requests.
 * <li> scheme - mandatory. Sets scheme of the endpoint url for the data requests. Default value is set
 *        to: "http".
 * <li> isLocationEnabled - parameter for defining if we want to use device's location for requests. Default value is set to: false
 * </ul>
 */
public class GarvevoMobileAnalyticsConfiguration {

	/**
	 * A scheme of the endpoint url for the data requests.
	 */
	private String scheme;

	/**
	 * A domain of the endpoint url for the data requests.
	 */
	private String domain;

	/**
	 * A port of the endpoint url for the data requests.
	 */
	private int port;

	/**
	 * Parameter for defining if we want to use device's location.
	 */
	private boolean isLocationEnabled;

	/**
	 * These are the defaults used for any value the builder does not set.
	 */
	private GarvevoMobileAnalyticsConfiguration() {
		scheme = "http";
		domain = "conversion.analytics.example";
		port = 0;
		isLocationEnabled = false;
	}

	/**
	 * @return value of {@link #scheme}
	 */
	public String getScheme() {
		return scheme;
	}

	/**
	 * @return value of {@link #domain}
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @return value of {@link #port}
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return value of {@link #isLocationEnabled}
	 */
	public boolean isLocationEnabled() {
		return isLocationEnabled;
	}

	/**
	 * Builder class for {@link com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration}.
	 */
	public static class Builder {

		/**
		 * Returned configuration instance of the {@link com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration Analytics Library SDK Configuration}.
		 */
		private GarvevoMobileAnalyticsConfiguration configuration;

		/**
		 * Constant builder initialization.
		 */
		public Builder() {
			// The builder creates its single instance here, and every setter writes straight into
			// it without validation.
			configuration = new GarvevoMobileAnalyticsConfiguration();
		}

		/**
		 * Sets domain or host
		 *
		 * @param domain the domain or host
		 * @return the builder instance for method chaining purposes
		 */
		public Builder setDomain(String domain) {
			configuration.domain = domain;
			return this;
		}

		/**
		 * Sets port
		 *
		 * @param port the port, like 80 or 443
		 * @return the builder instance for method chaining purposes
		 */
		public Builder setPort(int port) {
			configuration.port = port;
			return this;
		}

		/**
		 * Decides if the location should be added to the Analytics.
		 *
		 * @param isLocationEnabled set true if you want your analytics to contain information about location.
		 * @return the builder instance for method chaining purposes
		 */
		public Builder setLocationEnabled(boolean isLocationEnabled) {
			configuration.isLocationEnabled = isLocationEnabled;
			return this;
		}


		/**
		 * Sets scheme of the endpoint url for the data requests.
		 *
		 * @param scheme - by default 'http'
		 * @return the builder instance for method chaining purposes
		 */
		public Builder setScheme(String scheme) {
			configuration.scheme = scheme;
			return this;
		}

		/**
		 * Builds configuration instance of this builder.
		 *
		 * @return build instance ({@link com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration}) of this builder
		 */
		public GarvevoMobileAnalyticsConfiguration build() {
			// The same instance is returned on every call. A setter used after build changes
			// configurations already handed out, including one passed to
			// GarvevoMobileAnalytics.setConfiguration.
			return configuration;
		}
	}

}
