/*
 * Sends one analytics event to the server as an HTTP POST and reports the outcome back for that
 * event. sendRequest builds the URL from the configuration plus the default path, builds a JSON
 * body from the event and the device user agent, and hands both to a single resolver kept for the
 * object's lifetime. The resolver's success and failure results become EventReportCallback calls
 * that carry the original event and configuration, so a caller can match each outcome to its
 * event.
 */
package com.garvevo.mobilesdk.analytics.report;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.net.GarvevoAnalyticsURLBuilder;
import com.garvevo.mobilesdk.analytics.net.HttpRequestResolver;
import com.garvevo.mobilesdk.analytics.net.HttpRequestResolverCallback;
import com.garvevo.mobilesdk.analytics.net.RequestBodyFactory;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.util.Date;

import org.json.JSONObject;

public class EventReport
{
    private final HttpRequestResolver requestResolver;

	public EventReport()
    {
        requestResolver = new HttpRequestResolver();
    }

    public void sendRequest(final AnalyticsEvent event, final GarvevoMobileAnalyticsConfiguration configuration, final EventReportCallback callback)
    {
        // Adapter that drops the url, body and response the resolver reports and passes back the
        // event and configuration captured from this call instead; the retry date from a failure
        // is passed through unchanged.
        HttpRequestResolverCallback requestCallback = new HttpRequestResolverCallback() {
			
			@Override
			public void onSuccess(String url, String body, String response) {
				callback.onSuccess(event, configuration);				
			}
			
			@Override
			public void onFailure(String url, String body, Throwable throwable, Date retryDate) {
				callback.onFailed(event, configuration, throwable, retryDate);
			}
		};

        try
        {
            GarvevoAnalyticsURLBuilder urlBuilder = new GarvevoAnalyticsURLBuilder(configuration);
            urlBuilder.appendDefaultPath();

            String url = urlBuilder.buildURL();

            RequestBodyFactory bodyFactory = new RequestBodyFactory();
            JSONObject bodyContent = bodyFactory.createBodyContentForEvent(event, UserAgentProvider.getInstance().getUserAgent());

            requestResolver.doHttpPost(url, bodyContent.toString(), requestCallback);
        }
        catch(Throwable exception)
        {
            // An error while building the URL or body, or one thrown straight out of doHttpPost,
            // is reported as a failure with a null retry date, where the resolver path would pass
            // its own retry date.
            callback.onFailed(event, configuration, exception, null);
        }
    }

    public interface EventReportCallback
    {
        public void onSuccess(final AnalyticsEvent event, final GarvevoMobileAnalyticsConfiguration configuration);
        public void onFailed(final AnalyticsEvent event, final GarvevoMobileAnalyticsConfiguration configuration, final Throwable throwable, final Date retryDate);
    }
}
