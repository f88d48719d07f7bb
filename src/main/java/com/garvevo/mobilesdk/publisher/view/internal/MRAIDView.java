/*
 * Hosts one ad creative in a WebView and connects it to the native side. loadContent picks or
 * builds the HTML location and loads it, and the WebViewClient arms a timeout when the page
 * starts. On finish, the client moves viewState from LOADING to DEFAULT, initialises the
 * UtilityController and reports the view event. The creative's requests come in through
 * mraidViewCallback (show, hide, resize, expand, open, play video, close), and these handlers move
 * the shared viewState between DEFAULT, HIDDEN, RESIZED and EXPANDED. Native changes such as
 * attachment, size, orientation and container position go back to the page as scripts built with
 * JSBridgeInjectionBuilder and run by injectJavaScriptIntoWebView. utilityController and
 * offlineTrackingService are created during construction, and the bridge, load and tracking paths
 * all depend on them until destroy releases them.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.commons.monitors.OrientationChangeMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.publisher.bridge.controllers.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.publisher.bridge.controllers.AssetControllerException;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller.Dimensions;
import com.garvevo.mobilesdk.publisher.bridge.controllers.HtmlFileRepository;
import com.garvevo.mobilesdk.publisher.bridge.controllers.OnImageSizeCallback;
import com.garvevo.mobilesdk.publisher.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnit;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.cache.CacheServer;
import com.garvevo.mobilesdk.publisher.cache.CachedResourceResolver;
import com.garvevo.mobilesdk.publisher.cache.ChainedResolver;
import com.garvevo.mobilesdk.publisher.cache.MimeTypeResolver;
import com.garvevo.mobilesdk.publisher.cache.URLResolver;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BaseGarvevoContainer;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;
import com.garvevo.mobilesdk.publisher.view.video.MRAIDVideoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MRAIDView extends WebView implements AdView {
    /**
     * Milliseconds the WebViewClient waits after onPageStarted before it reports the load as
     * failed: 60 * 1000 is 60000 ms, one minute.
     */
    private static final int LOAD_AD_TIMEOUT = 60 * 1000;

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MRAIDView.class);

    /**
     * resetContents looks up this id in the root view to find the placeholder that holds this
     * view's old slot. It must be present in the hierarchy when resetContents runs, or the lookup
     * yields null and the method throws.
     */
    protected static final int PLACEHOLDER_ID = 100;
    /**
     * Id of the background wrapper that resetContents takes this view out of and then removes from
     * the content view.
     */
    protected static final int BACKGROUND_ID = 101;

    /**
     * Child index at which resetContents puts this view back into the placeholder's parent.
     */
    private int indexOfView;
    /**
     * Position and size in pixels. updateSizes refreshes x and y from the wrapper, but not width
     * and height. getAdSize returns this object in DEFAULT state, and it is the frame sent to the
     * page as the default and current position.
     */
    private Dimensions containerDimensions;  // sdk view dimensions
    /**
     * Display density read once in initialize. UtilityController.init receives it, and
     * onAddedToParent uses it to turn image sizes into device pixels.
     */
    private float density;
    /**
     * When false, the bridge's expand handler logs the call and ignores it. setExpandingEnabled
     * changes it at any time.
     */
    private boolean expandingEnabled = true;
    /**
     * Makes sure the default position goes to the creative at most once, on the first updateSizes
     * call whose updateDefaultPosition flag is true.
     */
    private boolean defaultPositionInjected = false;
    /**
     * Read by the touch listener on every event. When false, touches are consumed before the
     * WebView sees them.
     */
    private boolean clickEnabled = true;
    private InputMethodManager inputMethodManager;
    /**
     * Set by expand. While the state is EXPANDED, orientation changes and close go to it.
     */
    private Expandable expandedView;
    /**
     * State shared by the bridge handlers, the layout callbacks, getAdSize and canStop. It starts
     * at LOADING, and onPageFinished sets it to DEFAULT.
     */
    private ViewState viewState = ViewState.LOADING;
    /**
     * Gets orientation changes while RESIZED and closeResize from closeResized. Both uses check it
     * for null first.
     */
    private Resizable resizedView;
    /**
     * Set through setExpandedDimensions. getAdSize returns it while EXPANDED.
     */
    private Dimensions expandedDimensions;
    private Dimensions maxSize;
    private boolean viewable = true;
    /**
     * True only after setMaxSize. The orientation listener clears it, so a size set before a
     * rotation is dropped and getMaxSize measures again.
     */
    private boolean maxSizeSet = false;
    private JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory;
    /**
     * The wrapper most recently passed to updateSizes. The orientation listener measures against
     * it again, so it relies on onAddedToParent having run first.
     */
    private BaseGarvevoContainer container;
    /**
     * The close button now in the layout. buildDefaultCloseButton removes it before adding a
     * replacement, so only one is tracked at a time.
     */
    private DefaultCloseArea closeArea;
    /**
     * Created on first use by resizeWithResizeStrategy and kept, so closeResizeStrategy can later
     * undo the same resize.
     */
    private ResizeStrategy resizeStrategy;
    /**
     * Target width and height that onAnimationEnd applies to the layout params; null means nothing
     * is applied.
     */
    private ViewGroup.LayoutParams afterAnimationParams;
    /**
     * Size that getAdSize returns while the state is RESIZED.
     */
    private Dimensions afterResizingParams;
    protected AdViewCallback adViewCallback;
    /**
     * Created in initialize from the network monitor. It records URLs passed to open, resources
     * the page loads and detected landing pages, and it is destroyed with the view.
     */
    private OfflineTrackingService offlineTrackingService;

    /**
     * Set by the first failure of a load, whether an error or the timeout, and cleared by
     * loadContent. While it is set, later error, timeout and finish callbacks return at once, so
     * the host hears one outcome per load.
     */
    private boolean failedToLoad = false;
    /**
     * Set once the image-size resize has been applied, so onAddedToParent does not resize the
     * container to the image again.
     */
    private boolean alreadyResizedContainer = false;

    private UtilityController utilityController;
    private BaseAdConfiguration adConfiguration;
    private Context context;
    private Ad ad;
    private LocalizedTextsProvider localizedTextsProvider = new LocalizedTextsProvider();

    /**
     * Registered in the constructor and removed in destroyServicesAndListeners. It sends new sizes
     * to the page and passes the rotation to the expanded or resized view.
     */
    private OrientationChangeMonitor.OrientationChangedListener orientationChangedListener = new OrientationChangeMonitor.OrientationChangedListener() {
        @Override
        public void onOrientationChanged(final int orientation) {
            LOGGER.d("ORIENTATION CHANGED: " + orientation);

            // Clearing the flag makes the next getMaxSize measure the content view for the new
            // orientation instead of returning a size set earlier.
            maxSizeSet = false;
            // The work is posted to the view's UI thread because it reads the container's layout
            // position and may close expanded or resized child views. updateSizes then sends the
            // current position and screen size, without the default position or max size.
            post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // get the correct size
                    updateSizes(container, false, true, false, true);
                    // Only the view for the current state is told. If it rejects the new
                    // orientation with a ResizeException, that state is closed and an error event
                    // is fired to the page, named after the expand or resize action.
                    if (viewState.equals(ViewState.EXPANDED) && expandedView != null) {
                        try {
                            expandedView.onOrientationChanged(orientation);
                        } catch (ResizeException e) {
                            expandedView.closeExpand();
                            LOGGER.w("Failed to resize due to incorrect resizeParams.", e);
                            injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(e.getMessage(), "expand"));
                        }
                    } else if (viewState.equals(ViewState.RESIZED) && resizedView != null) {
                        try {
                            resizedView.onOrientationChanged(orientation);
                        } catch (ResizeException e) {
                            resizedView.closeResize();
                            LOGGER.w("Failed to resize due to incorrect resizeParams.", e);
                            injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(e.getMessage(), "resize"));
                        }
                    }
                }
            });
        }
    };

    /**
     * Native end of the JavaScript bridge, handed to UtilityController in setUpMRAIDBridge. The
     * creative's requests arrive through these methods. Handlers that change views post that work
     * to the UI thread, while state checks and some state changes happen at once on the calling
     * thread.
     */
    private MRAIDViewCallback mraidViewCallback = new MRAIDViewCallback() {
        @Override
        public void onError(String description) {
            LOGGER.e(description);
        }
        @Override
        public void addJavascriptInterface(Object object, String name) {
            LOGGER.d("addJavascriptInterface called with interfaceName: " + name);
            MRAIDView.this.addJavascriptInterface(object, name);
        }
        @Override
        public void injectJavaScript(String js) {
            LOGGER.d("injectJavaScript called; js: " + js);
            injectJavaScriptIntoWebView(js);
        }
        @Override
        public String getViewState() {
            LOGGER.d("getViewState called");
            // Turns the enum name into lower case for the page; for example, EXPANDED becomes
            // "expanded".
            return MRAIDView.this.getViewState().toString().toLowerCase();
        }
        @Override
        public boolean isMRAIDViewVisible() {
            LOGGER.d("isMRAIDViewVisible called");
            return MRAIDView.this.getVisibility() == VISIBLE;
        }
        @Override
        public View getView() {
            return MRAIDView.this;
        }
        @Override
        public void resizeMRAID2(final ResizeProperties resizeProperties) {
            // Interstitial placements ignore resize requests, and no error event is sent back.
            if (adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
                return;
            }

            LOGGER.d("resize [mraid]: " + resizeProperties.toString());
            // Resizing is allowed from DEFAULT and from RESIZED, which resizes again. While
            // EXPANDED it is refused with an error event, and in LOADING, HIDDEN or any other
            // state it is dropped.
            switch (viewState) {
                case DEFAULT:
                case RESIZED:
                    // A Handler on the context's main looper runs the resize on the UI thread. The
                    // onException override closes any resize in progress when the posted resize
                    // fails.
                    Handler mainThreadHandler = new Handler(context.getMainLooper());
                    mainThreadHandler.post(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            resizeWebView(resizeProperties);
                        }
                        @Override
                        public void onException(Exception e) {
                            LOGGER.e("Failed to resize.", e);
                            closeResized();
                        }
                    });
                    break;

                case EXPANDED:
                    injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Resize is not allowed while expanded.", "resize"));
                    break;
                default:
                    break;
            }
        }
        @Override
        public void resizeORMMA(final int width, final int height) {
            // Interstitials ignore this older resize call too, the same way as resizeMRAID2.
            if (adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
                return;
            }

            LOGGER.d("resize [ormmma] called; w: " + width + ", h: " + height);
            // Unlike resizeMRAID2, this path accepts DEFAULT and EXPANDED. From EXPANDED it closes
            // the expansion first and then resizes. RESIZED and all other states are ignored.
            switch (viewState) {
                case DEFAULT:
                case EXPANDED:
                    post(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            // The properties carry only the requested width and height, for
                            // example 300 by 250, with no custom close position, so the strategy
                            // gets no close-button placement.
                            ResizeProperties properties = new ResizeProperties();
                            properties.setCustomClosePosition(ResizeProperties.ClosePosition.NONE);
                            properties.setWidth(width);
                            properties.setHeight(height);
                            if (viewState.equals(ViewState.EXPANDED) && expandedView != null) {
                                expandedView.closeExpand();
                                resizeWithResizeStrategy(AdType.ORMMA, properties);
                            } else {
                                resizeWithResizeStrategy(AdType.ORMMA, properties);
                            }
                        }
                        @Override
                        public void onException(Exception e) {
                            LOGGER.e("Failed to resize.", e);
                            closeResized();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        @Override
        public void show() {
            LOGGER.d("show called");
            // Only HIDDEN can be shown. The state changes before the work is posted, so a second
            // show that arrives before the posted work runs finds DEFAULT and gets an error event.
            if (viewState.equals(ViewState.HIDDEN)) {
                viewState = ViewState.DEFAULT;

                //Must be called on the UI thread
                post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        setVisibility(VISIBLE);
                        // Sends the DEFAULT state to the page. The setVisibility override above
                        // has already sent viewable true.
                        JSBridgeInjectionBuilder jsBridgeInjectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
                        jsBridgeInjectionBuilder.appendState(ViewState.DEFAULT);
                        String js = jsBridgeInjectionBuilder.buildInjectionString();
                        injectJavaScript(js);
                        if (adViewCallback != null) {
                            adViewCallback.adViewDidShow(MRAIDView.this);
                        }
                    }
                });

            } else {
                injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Can't call show from " + viewState.name() + " state.", "show"));
            }
        }
        @Override
        public void expand(final Dimensions dimensions, final String URL, final ExpandProperties properties, final AdType adType) {
            // Interstitials ignore expand requests without an error event.
            if(adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
                return;
            }

            // An expand call that arrives after setExpandingEnabled(false) is only logged.
            if (expandingEnabled) {
                LOGGER.d("expand called; dim: " + properties.toString() + ", url: " + URL);
                // Expand is accepted from DEFAULT, RESIZED and EXPANDED only, and other states get
                // an error event. From EXPANDED it then returns with a warning, so a second
                // expansion never stacks on the first.
                if (!ViewState.DEFAULT.equals(viewState) && !ViewState.RESIZED.equals(viewState) && !ViewState.EXPANDED.equals(viewState)) {
                    injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Can't call expand from " + viewState.name() + " state.", "expand"));
                    return;
                }
                if (ViewState.EXPANDED.equals(viewState)){
                    LOGGER.w("Warning: the ORMMA and MRAID expand() method can not be called while the ad-container is in the EXPANDED state! This is incorrect behavior from the part of the Ad.");
                    return;
                }

                post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // An active resize is undone before expanding, so the expanded layout
                        // starts from the default one rather than the resized one.
                        if (ViewState.RESIZED.equals(viewState)) {
                            closeResized();
                        }
                        // A valid URL opens that page in an ExpandedWebView. Otherwise this view's
                        // own content is expanded with the given dimensions, properties and ad
                        // type.
                        if (URLUtil.isValidUrl(URL)) {
                            expandedView = ExpandedWebView.expand(URL, MRAIDView.this);
                        } else {
                            expandWebView(dimensions, properties, adType, null);
                        }
                    }
                });

            } else {
                LOGGER.d("Expand called too late. Ignoring.");
            }
        }
        @Override
        public void open(final String url) {
            LOGGER.d("open called; url: " + url);
            // The URL is tracked before the network check, so it is recorded even when no browser
            // is opened.
            offlineTrackingService.trackURL(url);
            if (showNoNetworkDialog()) {
                return;
            }
            launchBrowser(url);
        }
        @Override
        public void close() {
            LOGGER.d("close called");
            post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // The state picks the action: DEFAULT hides, RESIZED undoes the resize,
                    // EXPANDED closes the expansion. LOADING and HIDDEN do nothing.
                    switch (viewState) {
                        case DEFAULT:
                            hide();
                            break;
                        case RESIZED:
                            closeResized();
                            break;
                        case EXPANDED:
                            closeExpanded();
                            break;
                    }
                }
            });
        }
        @Override
        public void hide() {
            LOGGER.d("hide called");
            // Only DEFAULT can be hidden. The state becomes HIDDEN at once, as in show, and the
            // visibility change and page update are posted.
            if (viewState.equals(ViewState.DEFAULT)) {
                viewState = ViewState.HIDDEN;
                post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        setVisibility(INVISIBLE);
                        JSBridgeInjectionBuilder jsBridgeInjectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
                        jsBridgeInjectionBuilder.appendState(ViewState.HIDDEN);
                        String js = jsBridgeInjectionBuilder.buildInjectionString();
                        injectJavaScriptIntoWebView(js);
                        if (adViewCallback != null) {
                            adViewCallback.adViewDidHide(MRAIDView.this);
                        }
                    }
                });
            } else {
                injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Can't call hide from " + viewState.name() + " state.", "hide"));
            }
        }
        @Override
        public void playVideo(final String url, final MRAIDVideoPlayer.VideoPlaybackProperties videoPlaybackProperties) {
            post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // The player gets this view's parent as its host, so the view must still be
                    // attached when the posted work runs.
                    MRAIDVideoPlayer mraidVideoPlayer = new MRAIDVideoPlayer((ViewGroup) MRAIDView.this.getParent(),
                            url, utilityController, adConfiguration);

                    mraidVideoPlayer.setVideoPlaybackProperties(videoPlaybackProperties);
                    // No WebChromeClient custom view is involved here, so the banner callback gets
                    // null and skips onCustomViewHidden.
                    mraidVideoPlayer.startVideo(new BannerVideoPlayerCallback(null));
                }
            });
        }
        @Override
        public void onUseCustomCloseFired(final boolean useCustomClose) {
            LOGGER.d("onUseCustomCloseFired: " + useCustomClose);
            post(new SafeRunnable(){
                @Override
                public void safeRun() {
                    // The flag is inverted: useCustomClose true builds the area with
                    // isBlackCloseButton false, and false builds it with true.
                    buildInterstitialCloseArea(!useCustomClose);
                }
            });
        }
    };

    /**
     * Follows one page load at a time. onPageStarted arms a timeout, and the first of error,
     * timeout or finish decides the outcome, guarded by failedToLoad. The client also serves
     * cached files for cacheable ads and sends each link navigation through landing page
     * detection.
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        // Replaced on each onPageStarted, because a cancelled java.util.Timer cannot take new
        // tasks.
        private Timer timer = new Timer("WebViewTomeout-Timer");

        // Runs on the Timer's own thread, so it posts its work to the UI thread instead of
        // touching failedToLoad or the host callback from there.
        class WebViewTimeoutTask extends TimerTask {

            private WebView webView;
            private String url;

            private WebViewTimeoutTask(WebView webView, String url) {
                this.webView = webView;
                this.url = url;
            }

            @Override
            public void run() {
                LOGGER.d("timer - timeout - notifying controller.");
                // Reported on the UI thread like onReceivedError, and marked as failed so that a
                // later onPageFinished does not report a load.
                post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        if (failedToLoad) {
                            return;
                        }
                        failedToLoad = true;
                        // Cancelling stops the timer thread now that its only task has fired.
                        timer.cancel();
                        if (adViewCallback != null) {
                            adViewCallback.adViewDidFailLoading(webView, new Exception("Failed to load ad with url: " + url));
                        }
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the first failure of a load is reported. An error after a timeout, or a second
            // error, returns here.
            if (failedToLoad) {
                return;
            }
            LOGGER.d("Loading error: " + description + " for url: " + failingUrl);
            failedToLoad = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The pending timeout is cancelled so it cannot report a second failure for the same
            // load.
            timer.cancel();
            if (adViewCallback != null) {
                adViewCallback.adViewDidFailLoading(view, new Exception(description + " ErrorCode:" + errorCode));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Started to load page.
            LOGGER.d("timer started");
            // The previous timer, or the one made with this client, is cancelled before it is
            // replaced, so its thread ends and its timeout no longer fires.
            timer.cancel();
            timer = new Timer("WebViewTimeout-Timer");
            // The task fires LOAD_AD_TIMEOUT ms later unless onReceivedError or onPageFinished
            // cancels this timer first.
            timer.schedule(new WebViewTimeoutTask(view, url), LOAD_AD_TIMEOUT);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // A load that has already failed, by error or by timeout, is not turned into a success
            // by a late finish.
            if (failedToLoad) {
                return;
            }
            LOGGER.d("onPageFinished");
            timer.cancel();

            // now we can delete all ad views assets:
            cleanHtmlRepository();

            viewState = ViewState.DEFAULT;  // initial view state
            // UtilityController is initialised on every successful finish, with the density and
            // container frame, once the page is present to receive scripts.
            utilityController.init(density, containerDimensions, MRAIDView.this);
            // Tells the page its placement type by passing the configured type's JS value to
            // mraid.setPlacementType.
            injectJavaScriptIntoWebView("mraid.setPlacementType('" + adConfiguration.getPlacementType().getJsValue() + "')");

            // The host hears adViewDidLoad only after the state, bridge and placement type are in
            // place.
            reportAdCount();

            if (adViewCallback != null) {
                adViewCallback.adViewDidLoad(MRAIDView.this);
            }
        }

        private void reportAdCount() {
            // Ads with no view event report nothing. Otherwise the event URL is tracked or
            // reported once per successful load.
            String viewEvent = ad.getViewEvent();
            if(viewEvent != null) {
                offlineTrackingService.trackOrReportURL(getContext(), viewEvent);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
           // Only cacheable ads are intercepted. Each URL goes through a ChainedResolver built
           // from the localhost resolver and a resolver over the ad's cached resources. A resolved
           // path is answered from that local file, with a MIME type taken from its name and UTF-8
           // encoding. A miss, a missing file or any other error returns null, so the WebView
           // fetches the URL itself.
           try{
                if (ad.isCacheable()) {
                    LOGGER.d("shouldInterceptRequest: " + url);

                    String localizedURL = null;
                    if (ad != null && ad.isCacheable()) {
                        ChainedResolver resolver = new ChainedResolver(URLResolver.LOCALHOST_RESOLVER, new CachedResourceResolver(ad));
                        localizedURL = resolver.resolveURL(url);
                    }else{
                        ChainedResolver resolver = new ChainedResolver(URLResolver.LOCALHOST_RESOLVER);
                        localizedURL = resolver.resolveURL(url);
                    }

                    if (localizedURL != null) {
                        // The file is opened even when exists() is false. A missing file ends in
                        // the FileNotFoundException branch and falls through to the null return.
                        File f = new File(localizedURL);
                        LOGGER.d("resolved url to " + localizedURL + ", file exists: " + f.exists());
                        try {
                            FileInputStream fin = new FileInputStream(f);
                            String mimeType = MimeTypeResolver.resolveMimeType(localizedURL);
                            return new WebResourceResponse(mimeType, "UTF-8", fin);
                        } catch (FileNotFoundException e) {
                            LOGGER.e("could not resolve url: " + url, e);
                        }
                    }
                }
            }catch(Exception e){
                LOGGER.e("Failed to load cached resource.",e);
           }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Every navigation is taken over: returning true below stops the WebView from loading
            // it. LandingPageDetective resolves the URL asynchronously, using the configuration
            // and the ad's browser setting, and its callback decides what to open on the UI
            // thread.
            LandingPageDetective landingPageDetective =
                new LandingPageDetective(adConfiguration, ad.isOpenLandingPageThroughBrowserEnabled(), offlineTrackingService);
            landingPageDetective.detectLandingPageAsync(url, new LandingPageDetective.LandingPageDetectiveCallback() {
                @Override
                public void onLandingPage(final String landingPageUrl) {
                    offlineTrackingService.trackURL(landingPageUrl);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Links with the TEL or CALLTO prefix open the dialer, with a
                                // CALLTO prefix rewritten to the TEL prefix. The MAILTO prefix
                                // opens a mail handler. Anything else opens in the browser, but
                                // only when the device is online.
                                if (landingPageUrl.startsWith(SpecialLinkType.TEL.getPrefix()) || landingPageUrl.startsWith(SpecialLinkType.CALLTO.getPrefix())) {
                                    //Open dialer
                                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(landingPageUrl.replace(SpecialLinkType.CALLTO.getPrefix(), SpecialLinkType.TEL.getPrefix())));
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
                                    // view's context is not an Activity.
                                    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(dialIntent);
                                    adViewCallback.onLeave();
                                } else if (landingPageUrl.startsWith(SpecialLinkType.MAILTO.getPrefix())){
                                    //Open emailer
                                    Intent mailToIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl));
                                    mailToIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(mailToIntent);
                                    adViewCallback.onLeave();
                                } else{
                                    if (showNoNetworkDialog()) {
                                        return;
                                    }
                                    // Start default browser
                                    launchBrowser(landingPageUrl);
                                }
                            } catch (Exception e) {
                                // If handling the resolved page throws, for example when no app
                                // handles the intent, the original clicked URL is opened in the
                                // browser instead, again only when online.
                                if (showNoNetworkDialog()) {
                                    return;
                                }
                                launchBrowser(url);
                            }
                        }
                    });
                }

                @Override
                public void onError(final String failedUrl) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            offlineTrackingService.trackURL(failedUrl);
                            if (showNoNetworkDialog()) {
                                return;
                            }
                            // Start default browser
                            launchBrowser(url);
                        }
                    });
                }
            });
            // Returned at once, before detection finishes, so the WebView never navigates away
            // from the ad.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Each resource the page loads is passed to offline tracking, and the CacheServer's
            // running state is logged with it.
            LOGGER.d("load resource:" + url + "   Cache Server isRunning:" + CacheServer.getInstance().isServerRunning() );
            offlineTrackingService.trackURL(url);
        }
    };

    /**
     * Sends page console output to the logger by level, hands full-screen custom views to
     * MRAIDVideoPlayer, asks the user about geolocation, and handles script prompt and unload
     * dialogs without showing them.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {

        // The geolocation dialog now shown, kept so onGeolocationPermissionsHidePrompt can dismiss
        // it. Each new prompt replaces the reference.
        private AlertDialog geolocationPermissionPromt;

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            StringBuilder sb = new StringBuilder().append("js_console: ")
                    .append(consoleMessage.message())
                    .append(", line: ")
                    .append(consoleMessage.lineNumber())
                    .append(", source: ")
                    .append(consoleMessage.sourceId());

            // ERROR messages log as errors, WARNING as warnings, and every other level at debug.
            if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())){
                LOGGER.e(sb.toString());
            } else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel())) {
                LOGGER.w(sb.toString());
            } else {
                LOGGER.d(sb.toString());
            }

            return true;
        }

        // Only a FrameLayout custom view is taken over. Its focused child is taken out of it and
        // played by MRAIDVideoPlayer over this view's parent.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // A custom view that is not a FrameLayout gets only the default handling from the
            // super call.
            if (view instanceof FrameLayout) {
                FrameLayout videoContainer = (FrameLayout) view;

                if (videoContainer.getFocusedChild() instanceof VideoView) {
                    VideoView videoView = (VideoView) videoContainer.getFocusedChild();
                    videoContainer.removeView(videoView);

                    MRAIDVideoPlayer mraidVideoPlayer = new MRAIDVideoPlayer((ViewGroup) MRAIDView.this.getParent(),
                            videoView, utilityController, adConfiguration);

                    // The callback depends on the state at the moment of showing.
                    // ExpandedVideoPlayerCallback only hides the custom view, while
                    // BannerVideoPlayerCallback also reports start and finish to the host.
                    mraidVideoPlayer.startVideo(ViewState.EXPANDED != viewState ? new BannerVideoPlayerCallback(callback) :
                            new ExpandedVideoPlayerCallback(callback));
                } else {
                    View genericView = videoContainer.getFocusedChild();
                    videoContainer.removeView(genericView);

                    MRAIDVideoPlayer mraidVideoPlayer = new MRAIDVideoPlayer((ViewGroup) MRAIDView.this.getParent(),
                            genericView, utilityController, adConfiguration);

                    mraidVideoPlayer.startVideo(ViewState.EXPANDED != viewState ? new BannerVideoPlayerCallback(callback) :
                            new ExpandedVideoPlayerCallback(callback));
                }
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
                if(geolocationPermissionPromt != null) {
                    geolocationPermissionPromt.dismiss();
                }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            // The confirm button grants geolocation to the origin and the other button refuses it.
            // The third argument, false, means the choice is not retained.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(localizedTextsProvider.getText(context, LocalizedTextsProvider.TextResources.TXT_LOCATION_PERMISSION_PROMPT))
                    .setPositiveButton(localizedTextsProvider.getText(getContext(), LocalizedTextsProvider.TextResources.TXT_CONFIRM), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(localizedTextsProvider.getText(context, LocalizedTextsProvider.TextResources.TXT_DONT_ALLOW), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callback.invoke(origin, false, false);
                        }
                    });

            geolocationPermissionPromt = builder.create();
            geolocationPermissionPromt.show();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LOGGER.d("JSAlert: "+message);
            // Returning false leaves the alert to the WebView's default handling, after logging
            // it.
            return false;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            LOGGER.d("JsBeforeUnload: "+message);
            // The dialog is not shown, so the page is left as if the user confirmed.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            LOGGER.d("JsPrompt: "+message);
            // The prompt is not shown, so it is cancelled and the script goes on.
            result.cancel();
            return true;
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            // Older console callback; it only logs the message at debug level.
            LOGGER.d("js_console: "+message+", line: "+lineNumber+", source: "+ sourceID);
        }

        @Override
        public boolean onJsTimeout() {
            LOGGER.d("onJsTimeout ");
            return super.onJsTimeout();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }
    };
    private DeviceMonitors deviceMonitors;

    /**
     * Order matters here. context and ad are stored before initialize, which builds the
     * UtilityController from ad.getAdType() and the tracking service from deviceMonitors, so
     * neither may be null. The orientation listener registered here stays active until destroy.
     */
    public MRAIDView(Context context, Dimensions containerDimensions, BaseAdConfiguration adConfiguration, DeviceMonitors deviceMonitors, Ad ad) {
        super(context);
        this.context = context;
        this.ad = ad;
        initTouchListener();
        this.containerDimensions = containerDimensions;

        this.adConfiguration = adConfiguration;
        this.deviceMonitors = deviceMonitors;
        deviceMonitors.getOrientationChangeMonitor().registerListener(orientationChangedListener);
        initialize();
    }

    /**
     * Loads the url on the UI thread from API 11 on, directly otherwise.
     */
    public void threadSafeLoadUrl(final String url) {
        // runOnUiThread requires the view's context to be an Activity, since the cast fails for
        // any other context. Below Honeycomb, the URL loads on the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ((Activity) context).runOnUiThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    loadUrl(url);
                }
            });
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void initTouchListener() {
        // When clicks are disabled, the listener returns true and consumes the touch, so the page
        // never sees it. When they are enabled, it asks for focus and returns false, so the
        // WebView still handles the touch.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!clickEnabled) {
                    LOGGER.w("Click disabled on this view. Ignoring.");
                } else {
                    try {
                        requestFocus(); // tapping in ad shall assign focus for view.
                    } catch (Exception e) {
                        LOGGER.w("Could not gain webview focus.");
                    }
                }
                return !clickEnabled; // true, if not clickable - disables events propagation
            }
        });
    }

    /**
     * The touch listener reads this on each event, so a change applies from the next touch.
     */
    public void setClickingEnabled(boolean value) {
        clickEnabled = value;
    }

    /**
     * Register a callback to be invoked when this GARVEVO ad view should add/remove/update content.
     */
    public final void setAdViewCallback(AdViewCallback callback) {
        adViewCallback = callback;
    }

    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    public Dimensions getContainerDimensions() {
        return containerDimensions;
    }

    /**
     * Tells the ad whether it is currently presented to the user.
     *
     * @param viewable true if the ad view is on screen.
     */
    @Override
    public void setViewable(boolean viewable) {
        // Stores the flag and sends it to the page in one injection, which needs utilityController
        // from initialize.
        this.viewable = viewable;
        injectJavaScriptIntoWebView(utilityController.getJsBridgeInjectionBuilderFactory()
                .createJsBridgeInjectionBuilder().appendViewable(viewable).buildInjectionString());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any visibility other than VISIBLE, whether INVISIBLE or GONE, reports the ad as not
        // viewable.
        setViewable(visibility == VISIBLE ? true : false);
    }

    public BaseAdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    /**
     * The method will inform you whether the ad view is viewable.
     *
     * @return true in case the view is viewable (in foreground) or false - otherwise.
     */
    @Override
    public boolean isViewable() {
        return viewable;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    @SuppressWarnings("deprecation")
    private void initialize() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists from Honeycomb on, so older devices keep their default layer.
            setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // A transparent background lets the container show through where the creative draws
        // nothing.
        setBackgroundColor(Color.TRANSPARENT);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        offlineTrackingService = new OfflineTrackingService(deviceMonitors.getNetworkMonitor());

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        // JavaScript runs the bridge, and scripts may open windows without a user gesture. The
        // HTTP and app caches are turned off, so cacheable ads are served only through
        // shouldInterceptRequest.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(false);
        getSettings().setAppCacheMaxSize(0);
        setScrollContainer(true);

        // The bridge is built before the clients are set, because the page-finished handler and
        // every injection use utilityController.
        setUpMRAIDBridge();
        setWebChromeClient(mWebChromeClient);
        setWebViewClient(mWebViewClient);
    }

    void setScrollbarsEnabled(boolean enabled) {
        setHorizontalScrollBarEnabled(enabled);
        setVerticalScrollBarEnabled(enabled);
        setScrollContainer(enabled);
    }

    public JSBridgeInjectionBuilderFactory getJsBridgeInjectionBuilderFactory() {
        return jsBridgeInjectionBuilderFactory;
    }

    private void setUpMRAIDBridge() {
        // UtilityController gets mraidViewCallback, through which the page reaches this view. The
        // injection builder factory is taken from it once and exposed through
        // getJsBridgeInjectionBuilderFactory.
        utilityController = new UtilityController(ad.getAdType(), mraidViewCallback, getContext(), deviceMonitors);
        jsBridgeInjectionBuilderFactory = utilityController.getJsBridgeInjectionBuilderFactory();
    }

    @Override
    public void destroy() {
    	// Services and listeners are released before the WebView itself is destroyed.
    	destroyServicesAndListeners();
    	super.destroy();
    }
    
    private void destroyServicesAndListeners() {
        // Tracking is stopped first, then the bridge listeners, then the orientation listener. Any
        // exception is caught so super.destroy() still runs.
        try {
            offlineTrackingService.destroy();
            utilityController.stopAllListeners();
            if(deviceMonitors!=null)
                deviceMonitors.getOrientationChangeMonitor().removeListener(orientationChangedListener);
        } catch (Exception e) {}
    }
    
    private void cleanHtmlRepository() {
        // The view's tag is treated as its Integer id, and that id's files are deleted from the
        // HTML repository. An untagged view deletes nothing.
        HtmlFileRepository htmlFileRepository = new HtmlFileRepository(getContext());
        Object tag = getTag();
        if (tag != null) {
            Integer adViewId = (Integer) tag;
            htmlFileRepository.deleteFilesForAdView(adViewId, null);
        }
    }

    @Override
    public void loadContent(int behaviour) {
            // Clears the failure flag so the new load's callbacks are heard. The cache proxy is
            // registered only for cacheable ads allowed offline, and deregistered otherwise. The
            // CacheServer's current ad is set only when the ad also has a resource path.
            failedToLoad = false;

            // now update to new content
            if(ad.isCacheable() && ad.isAllowOfflineDisplay()) {
                CacheServer.getInstance().registerProxy();
            }else {
                CacheServer.getInstance().deregisterProxy();
            }

            if (ad.isCacheable()&& ad.getResourcesPath()!=null) {
                CacheServer.getInstance().setCurrentAd(ad);
                LOGGER.d(MessageFormat.format("Loading cached ad from resource path: {0}", ad.getResourcesPath()));
            }


        GarvevoHtmlBuilder htmlBuilder = new GarvevoHtmlBuilder(adConfiguration, utilityController);
        try {
            String html = "";
            // A cacheable ad loads its stored HTML URI as is. Any other ad has its HTML built from
            // the ad and behaviour, and the result is loaded through threadSafeLoadUrl.
            if (ad.isCacheable()) {
                html = ad.getHtmlURI();
            } else {
                html = htmlBuilder.buildMraidHtml(getContext(), ad, behaviour);
            }
            LOGGER.d("Load ad from: " + html);
            LOGGER.d("Cache Server isRunning:" + CacheServer.getInstance().isServerRunning());
            // Builder failures are only logged. With no page started, no timeout is armed and the
            // host gets no load or failure callback.
            threadSafeLoadUrl(html);
        } catch (IOException e) {
            LOGGER.e("Failed to load ad.", e);
        } catch (AssetControllerException e) {
            LOGGER.e("Failed to load ad.", e);
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    /**
     * Null scripts are ignored. From KitKat the script runs through evaluateJavascript and its
     * result is logged; older versions load it as a javascript: URL. Keyboard visibility is read
     * before injecting, because running the script can hide the soft keyboard.
     */
    public void injectJavaScriptIntoWebView(final String js) {
        if (js != null) {
            boolean keyboardVisible = utilityController.getMraidKeyboardController().isKeyboardVisible();
            LOGGER.d("Injecting javascript: " + js);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){//Android 4.4 and up
                evaluateJavascript("javascript: " + js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        LOGGER.d("Javascript returned: "+s);
                    }
                });
            }else{//below Android 4.4
                threadSafeLoadUrl("javascript: " + js);
            }
            // we need to restore keyboard state:
            if (keyboardVisible) {
                inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Sets up the maximum allowed ad size.
     *
     * @param maxSize the max allowed size.
     */
    public void setMaxSize(Dimensions maxSize) {
        // An explicit size takes priority over measuring until the next orientation change clears
        // maxSizeSet.
        this.maxSize = maxSize;
        maxSizeSet = true;
    }

    /**
     * Full display size in pixels from the default display's metrics; for example, a 1080 by 1920
     * screen gives width 1080 and height 1920, with x and y left at their defaults.
     */
    public Dimensions getScreenSize() {
        // get display metrics:
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        Dimensions result = new Dimensions();
        result.width = metrics.widthPixels;
        result.height = metrics.heightPixels;
        return result;
    }

    /**
     * @return the maximum allowed ad size.
     */
    public Dimensions getMaxSize() {
        // Without an explicit size, the app content view is measured on each call and stored in
        // maxSize, but maxSizeSet stays false. The screen size is used only when the root has no
        // content view. Before layout, the measured content view can be 0 by 0.
        if (maxSizeSet) {
            return maxSize;
        }

        FrameLayout viewGroup = mraidViewCallback.getView().getRootView().findViewById(android.R.id.content);
        if (viewGroup != null) {
            Dimensions result = new Dimensions();
            result.width = viewGroup.getWidth();
            result.height = viewGroup.getHeight();
            maxSize = result;
            return result;
        }
        return getScreenSize();
    }

    /**
     * MRAIDView container can be of different sizes based on the so called state of the view.
     * We've default, resized and expanded states. This method returns size of the current container.
     *
     * @return the size of the view.
     */
    public Dimensions getAdSize() {
        // EXPANDED returns expandedDimensions and RESIZED returns afterResizingParams, either of
        // which may still be null. Every other state returns the container frame.
        if (viewState == ViewState.EXPANDED) {
            return expandedDimensions;
        } else if (viewState == ViewState.RESIZED) {
            return afterResizingParams;
        }

        return containerDimensions;
    }

    /**
     * Set by the resize path so getAdSize reports the resized frame while RESIZED.
     */
    void setAfterResizeParams(Dimensions afterResizingParams) {
        this.afterResizingParams = afterResizingParams;
    }

    void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    private void resizeWebView(ResizeProperties resizeDimensions) {
        resizeWithResizeStrategy(AdType.MRAID, resizeDimensions);
    }

    private void expandWebView(Dimensions dimensions, ExpandProperties expandProperties, AdType adType, ViewGroup.LayoutParams layoutParams) {
        // MRAID uses ExpandedMRAID2View, with layout params when they are given; the only call
        // here passes null. ORMMA uses ExpandedORMMAView, and any other ad type leaves
        // expandedView unchanged. A ResizeException turns into an error event for the expand
        // action.
        try {
            switch (adType) {
                case MRAID:
                    if (layoutParams != null) {
                        expandedView = ExpandedMRAID2View.expand(this, expandProperties, layoutParams);
                    } else {
                        expandedView = ExpandedMRAID2View.expand(this, expandProperties);
                    }
                    break;
                case ORMMA:
                    expandedView = ExpandedORMMAView.expand(this, expandProperties);
                    break;
            }
        } catch (ResizeException e) {
            LOGGER.w("Failed to expand due to incorrect resizeParams.", e);
            injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(e.getMessage(), "expand"));
        }
    }

    /**
     * Replaces the object rather than editing it, so an earlier getAdSize result keeps its old
     * values.
     */
    void setExpandedDimensions(int x, int y, int width, int height) {
        expandedDimensions = new Dimensions();
        expandedDimensions.x = x;
        expandedDimensions.y = y;
        expandedDimensions.width = width;
        expandedDimensions.height = height;
    }


    float getDensity() {
        return density;
    }

    /**
     * These four getters read the current containerDimensions, whose x and y updateSizes refreshes
     * from the wrapper.
     */
    int getInitialContainerOffsetX() {
        return containerDimensions.x;
    }

    int getInitialContainerOffsetY() {
        return containerDimensions.y;
    }

    int getInitialContainerWidth() {
        return containerDimensions.width;
    }

    int getInitialContainerHeight() {
        return containerDimensions.height;
    }

    /**
     * A failure while removing the old close area is ignored, so a new DefaultCloseArea with the
     * given listener is always added to parentView and becomes the tracked one.
     */
    private void buildDefaultCloseButton(ViewGroup parentView, boolean isBlackCloseButton, View.OnClickListener closeListener) {
        if (closeArea != null) {
            try {
                parentView.removeView(closeArea);
            } catch(Exception e) {
            }
        }

        closeArea = new DefaultCloseArea(getContext(), adConfiguration, isBlackCloseButton);

        closeArea.setOnClickListener(closeListener);
        parentView.addView(closeArea);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Replaces the layout params with RelativeLayout params of the given size, centred in the
     * parent. setVisibility(VISIBLE) also sends viewable true to the page.
     */
    void resetLayout(int width, int height) {
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(width, height);
        rLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        setLayoutParams(rLayoutParams);
        setVisibility(VISIBLE);
        requestLayout();
    }

    public void resetContents(int width, int height) {
        // Moves the view back out of the background wrapper. The view leaves the wrapper, the
        // wrapper leaves the content view, and the view goes back at indexOfView in the
        // placeholder's parent, sized by resetLayout, before the placeholder is removed. All three
        // ids must resolve in the root view.
        FrameLayout contentView = getRootView().findViewById(android.R.id.content);
        FrameLayout wrapperViewHolder = getRootView().findViewById(PLACEHOLDER_ID);
        ViewGroup newWrapper = getRootView().findViewById(BACKGROUND_ID);
        ViewGroup parent = (ViewGroup) wrapperViewHolder.getParent();
        newWrapper.removeView(this);
        contentView.removeView(newWrapper);

        resetLayout(width, height);
        parent.addView(this, indexOfView);
        parent.removeView(wrapperViewHolder);

        parent.invalidate();
    }

    /**
     * Reached from close only while EXPANDED; it passes the close to the expanded view.
     */
    private void closeExpanded() {
        expandedView.closeExpand();
    }

    /**
     * This can also be called by ORMMA
     */
    public void closeResized() {
        // Undoes a strategy resize if one is active, then also closes resizedView when there is
        // one.
        closeResizeStrategy();
        if (resizedView != null) {
            resizedView.closeResize();
        }
    }

    /**
     * The host's answer decides how the banner resize behaves. This and notifyDidResize need
     * adViewCallback to be set.
     */
    BannerResizeBehavior notifyWillResize(BannerResizeProperties resizeProperties) {
        return adViewCallback.adViewWillResize(resizeProperties);
    }

    void notifyDidResize(BannerResizeProperties resizeProperties) {
        adViewCallback.adViewDidResize(resizeProperties);
    }

    /**
     * Sends the new frame to the page as the current position, all in pixel units; for example,
     * left 0, top 120, width 320 and height 50.
     */
    @Override
    public void onContainerPositionChanged(int leftPixels, int topPixels, int widthPixels, int heightPixels) {
        JSBridgeInjectionBuilder jsBridgeInjectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();

        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        SizeUnit pixelSizeX = sizeUnitFactory.getNewSizeUnit(leftPixels, SizeUnitType.PIXEL);
        SizeUnit pixelSizeY = sizeUnitFactory.getNewSizeUnit(topPixels, SizeUnitType.PIXEL);

        SizeUnit width = sizeUnitFactory.getNewSizeUnit(widthPixels, SizeUnitType.PIXEL);
        SizeUnit height = sizeUnitFactory.getNewSizeUnit(heightPixels, SizeUnitType.PIXEL);

        jsBridgeInjectionBuilder.appendCurrentPosition(pixelSizeX, pixelSizeY, width, height);
        injectJavaScriptIntoWebView(jsBridgeInjectionBuilder.buildInjectionString());
    }

    void adViewDidClose() {
        if (adViewCallback != null) {
            adViewCallback.adViewDidClose(this);
        }
    }

    void adViewDidExpand() {
        if (adViewCallback != null) {
            adViewCallback.adViewDidExpand(this);
        }
    }

    /**
     * The button goes into this view's parent. A click removes it, hides the ad through the bridge
     * and reports the interstitial dismissal. hide fires an error event unless the state is
     * DEFAULT, but the dismissal is still reported.
     */
    private void buildInterstitialCloseArea(final boolean isBlackCloseButton) {
        ViewGroup parent = (ViewGroup) getParent();
        buildDefaultCloseButton(parent, isBlackCloseButton, new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ViewGroup parent = (ViewGroup) getParent();
                    parent.removeView(view);
                    mraidViewCallback.hide();
                    adViewCallback.onInterstitialDismiss(MRAIDView.this);
                } catch (Exception e) {
                    LOGGER.e("Failed to remove close button.", e);
                }
            }
        });
    }

    /**
     * Returns true only after showing the no-network dialog. When the device is connected, or when
     * building the dialog throws, it returns false and the caller opens the URL.
     */
    private boolean showNoNetworkDialog() {
        try {
            if (!deviceMonitors.getNetworkMonitor().isDeviceConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(localizedTextsProvider.getText(context, LocalizedTextsProvider.TextResources.TXT_NO_NETWORK))
                        .setPositiveButton(localizedTextsProvider.getText(context, LocalizedTextsProvider.TextResources.TXT_CONFIRM),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.create().show();
                return true;
            }
        } catch (Exception e) {
            LOGGER.e("Failed to launch network notification alert.", e);
        }
        return false;
    }

    /**
     * The host may take over the landing page through shouldInterceptLandingPageOpening, and then
     * gets pause and resume calls when its page opens and closes. Otherwise an ACTION_VIEW intent
     * opens the URL in a new task and onLeave is reported. Any exception is logged with the URL.
     */
    private void launchBrowser(String landingPageUrl) {
        try {
            OpenLandingPageListener.NonModalLandingPageHandlerCallback nonModalLandingPageHandlerCallback =
                    new OpenLandingPageListener.NonModalLandingPageHandlerCallback() {
                        @Override
                        public void onLandingPageClosed() {
                            adViewCallback.adViewShouldResume(MRAIDView.this);
                        }
                        @Override
                        public void onLandingPageOpened() {
                            adViewCallback.adViewShouldPause(MRAIDView.this);
                        }
                    };
            if (!adViewCallback.shouldInterceptLandingPageOpening(landingPageUrl, nonModalLandingPageHandlerCallback)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(landingPageUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                adViewCallback.onLeave();
            }
        } catch (Exception e) {
            LOGGER.w("Failed to handle url: " + landingPageUrl, e);
        }
    }

	/**
	 * This getter and the two after it return null when no ad is set.
	 */
	@Override
	public AdAnimation getAdAnimation() {
		return getAd()!=null? getAd().getAnimation() : null;
	}

	@Override
	public Integer getRefreshInterval() {
		return getAd()!=null? getAd().getRefreshInterval() : null;
	}

	@Override
	public AdStatus getAdStatus() {
		return getAd()!=null? getAd().getAdStatus() : null;
	}

	/**
	 * When attached in DEFAULT state, the stored container frame is sent as the current position.
	 * Other states send nothing here.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// notifying sdk of view size upon view attachment:
		JSBridgeInjectionBuilder jsBridgeInjectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
		if (viewState == ViewState.DEFAULT) {
		    SizeUnit pixelSizeX = sizeUnitFactory.getNewSizeUnit(containerDimensions.x, SizeUnitType.PIXEL);
		    SizeUnit pixelSizeY = sizeUnitFactory.getNewSizeUnit(containerDimensions.y, SizeUnitType.PIXEL);
		    SizeUnit width = sizeUnitFactory.getNewSizeUnit(containerDimensions.width, SizeUnitType.PIXEL);
		    SizeUnit height = sizeUnitFactory.getNewSizeUnit(containerDimensions.height, SizeUnitType.PIXEL);
		    jsBridgeInjectionBuilder.appendCurrentPosition(pixelSizeX, pixelSizeY, width, height);
		    injectJavaScriptIntoWebView(jsBridgeInjectionBuilder.buildInjectionString());
		}
	}

	/**
	 * In EXPANDED or RESIZED, the view's own left, top and layout-param size are sent. A
	 * layout-param size can be a negative constant such as MATCH_PARENT (-1), which is sent as is.
	 * In DEFAULT, the stored container frame is sent instead.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// notifying sdk of view size upon view size change:
		JSBridgeInjectionBuilder jsBridgeInjectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
		SizeUnitFactory suf = SizeUnitFactory.getInstance();
		if (viewState == ViewState.EXPANDED || viewState == ViewState.RESIZED) {
			SizeUnit x = suf.getNewSizeUnit(this.getLeft(), SizeUnitType.PIXEL);
			SizeUnit y = suf.getNewSizeUnit(this.getTop(), SizeUnitType.PIXEL);
			SizeUnit width = suf.getNewSizeUnit(this.getLayoutParams().width, SizeUnitType.PIXEL);
			SizeUnit height = suf.getNewSizeUnit(this.getLayoutParams().height, SizeUnitType.PIXEL);

			jsBridgeInjectionBuilder.appendCurrentPosition(x, y, width, height);
			injectJavaScriptIntoWebView(jsBridgeInjectionBuilder.buildInjectionString());
		}

		if (viewState == ViewState.DEFAULT) {
			SizeUnit pixelSizeX = suf.getNewSizeUnit(containerDimensions.x, SizeUnitType.PIXEL);
			SizeUnit pixelSizeY = suf.getNewSizeUnit(containerDimensions.y, SizeUnitType.PIXEL);
		    SizeUnit width = suf.getNewSizeUnit(containerDimensions.width, SizeUnitType.PIXEL);
		    SizeUnit height = suf.getNewSizeUnit(containerDimensions.height, SizeUnitType.PIXEL);
		    jsBridgeInjectionBuilder.appendCurrentPosition(pixelSizeX, pixelSizeY, width, height);
		    injectJavaScriptIntoWebView(jsBridgeInjectionBuilder.buildInjectionString());
		}
	}

    /**
     * wrapper must be a BaseGarvevoContainer, or the cast throws. Its left and top are copied into
     * containerDimensions, and then a single script carries the parts the flags ask for: default
     * position, current position, max size and screen size.
     */
    private void updateSizes(ViewGroup wrapper, boolean updateDefaultPosition,
            boolean updateCurrentPosition, boolean updateMaxesSize, boolean updateScreenSize) {
        container = (BaseGarvevoContainer) wrapper;

        containerDimensions.x = wrapper.getLeft();
        containerDimensions.y = wrapper.getTop();

        // notifying about defaultPosition, currentPosition, maxesSize, screenSize:
        JSBridgeInjectionBuilder jsBridgeInjectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory suf = SizeUnitFactory.getInstance();
        // The default position goes once per view, even if later calls ask for it again.
        if (updateDefaultPosition && !defaultPositionInjected) {
            defaultPositionInjected = true;
            SizeUnit pixelSizeX = suf.getNewSizeUnit(containerDimensions.x, SizeUnitType.PIXEL);
            SizeUnit pixelSizeY = suf.getNewSizeUnit(containerDimensions.y, SizeUnitType.PIXEL);
            SizeUnit width = suf.getNewSizeUnit(containerDimensions.width, SizeUnitType.PIXEL);
            SizeUnit height = suf.getNewSizeUnit(containerDimensions.height, SizeUnitType.PIXEL);
            jsBridgeInjectionBuilder.appendDefaultPosition(pixelSizeX, pixelSizeY, width, height);
        }

        if (updateCurrentPosition) {
            SizeUnit pixelSizeX = suf.getNewSizeUnit(containerDimensions.x, SizeUnitType.PIXEL);
            SizeUnit pixelSizeY = suf.getNewSizeUnit(containerDimensions.y, SizeUnitType.PIXEL);
            SizeUnit width = suf.getNewSizeUnit(containerDimensions.width, SizeUnitType.PIXEL);
            SizeUnit height = suf.getNewSizeUnit(containerDimensions.height, SizeUnitType.PIXEL);
            jsBridgeInjectionBuilder.appendCurrentPosition(pixelSizeX, pixelSizeY, width, height);
        }

        if (updateMaxesSize) {
            Dimensions maxSize = this.getMaxSize();
            SizeUnit width = suf.getNewSizeUnit(maxSize.width, SizeUnitType.PIXEL);
            SizeUnit height = suf.getNewSizeUnit(maxSize.height, SizeUnitType.PIXEL);
            jsBridgeInjectionBuilder.appendMaxSize(width, height);
        }

        if (updateScreenSize) {
            Dimensions screenSize = this.getScreenSize();
            SizeUnit width = suf.getNewSizeUnit(screenSize.width, SizeUnitType.PIXEL);
            SizeUnit height = suf.getNewSizeUnit(screenSize.height, SizeUnitType.PIXEL);
            jsBridgeInjectionBuilder.appendScreenSize(width, height);
        }
        injectJavaScriptIntoWebView(jsBridgeInjectionBuilder.buildInjectionString());
    }

    /**
     * One strategy is reused across resizes, so its resized state carries over to
     * closeResizeStrategy.
     */
    private void resizeWithResizeStrategy(AdType adType, ResizeProperties resizeParams) {
        if (resizeStrategy == null) {
            resizeStrategy = new ResizeStrategy(this);
        }
        resizeStrategy.resize(adType, resizeParams);
    }

    /**
     * Returns true only when a strategy exists and reports the banner as resized, after closing
     * that resize.
     */
    private boolean closeResizeStrategy() {
        if(resizeStrategy!=null) {
            if (resizeStrategy.isBannerResized()) {
                resizeStrategy.closeResize();
                return true;
            }
        }
        return false;
    }

    /**
     * Called when this view is added to its container; sends the initial/current/max
     * positions and sizes to the ad.
     */
    public void onAddedToParent(ViewGroup parent) {
        // when MRAIDView is added to the container
        // we send update position/size data for it into creative:
        updateSizes(parent, true, true, true, true);
        // setOverScrollMode exists from Gingerbread on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        // first we check placement - in case of interstitial we add close panel to the container view:
        if (adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
            // The first close area for an interstitial uses the non-black button. The checks below
            // may replace it.
            buildInterstitialCloseArea(false);
        }

        //Only a simple image ad (GARVEVO_SIMPLE) gets the container resized to the image size;
        //rich media is not resized
        LOGGER.d("Ad type: "+ad.getAdType());
        // alreadyResizedContainer keeps this from running again once the image resize has been
        // applied.
        if(adConfiguration.isImageBannerResizeEnabled() && ad.getAdType() == AdType.GARVEVO_SIMPLE && !alreadyResizedContainer) {
            OnImageSizeCallback onImageSizeCallback = new OnImageSizeCallback() {
                @Override
                public void onImageSize(int width, int height) {
                    // The image size is scaled by density into device pixels: 320 by 50 at density
                    // 2.0 gives 640 by 100. The int cast truncates, so 33 at density 1.5 gives 49.
                    final int imageWidthOnDevice = (int) (width * density);
                    final int imageHeightOnDevice = (int) (height * density);
                    LOGGER.d("onImageSize: " + width + "x" + height + "; image size on device:" + imageWidthOnDevice + "x" + imageHeightOnDevice + "; container: " + containerDimensions.width + "x" + containerDimensions.height);
                    MRAIDView.this.post(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            // With no adViewCallback, the resize is skipped and the flag stays
                            // false, so a later call can try again.
                            if (adViewCallback != null) {
                                ResizeProperties resizeProperties = new ResizeProperties();
                                resizeProperties.setWidth(imageWidthOnDevice);
                                resizeProperties.setHeight(imageHeightOnDevice);
                                resizeProperties.setCustomClosePosition(ResizeProperties.ClosePosition.NONE);
                                resizeWithResizeStrategy(AdType.GARVEVO_SIMPLE, resizeProperties);
                                alreadyResizedContainer = true;
                            }
                        }
                    });
                }
            };
            // The image size arrives asynchronously through the callback, so the resize happens
            // after this method returns.
            utilityController.getImageSize(onImageSizeCallback);
        }

        // for interstitials, simple ads get the default close button,
        // other ads are asked whether they use a custom close
        if (adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
            // For simple interstitials, a black default close button replaces the area built
            // above, because buildDefaultCloseButton removes the previous closeArea. Other
            // interstitials get a script that calls ormmaview.fireUseCustomClose, whose answer can
            // come back through onUseCustomCloseFired and rebuild the area.
            if (ad.getAdType().equals(AdType.GARVEVO_SIMPLE)) {
                buildDefaultCloseButton((ViewGroup) getParent(), true, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ViewGroup parent = (ViewGroup) getParent();
                            parent.removeView(view);
                            mraidViewCallback.hide();
                            adViewCallback.onInterstitialDismiss(MRAIDView.this);
                        } catch (Exception e) {
                            LOGGER.e("Failed to remove close button.", e);
                        }
                    }
                });
            } else {
                injectJavaScriptIntoWebView("ormmaview.fireUseCustomClose()");
            }
        }


    }

    @Override
    public void onRemovedFromAdContainer() {
        // nothing to be done for this view
    }

    public void setExpandingEnabled(boolean val) {
        expandingEnabled = val;
    }

    @Override
    public Ad getMediationConfig() {
        return getAd();
    }
    
    /**
     * An expanded ad must not be stopped; any other state may be.
     */
    @Override
    public boolean canStop() {
        return viewState!=ViewState.EXPANDED;
    }

	@Override
	public AdType getAdType() {
		return ad == null ? null : ad.getAdType();
	}

    /**
     * Reports both the interstitial dismissal and the close, in that order, and needs
     * adViewCallback to be set.
     */
    @Override
    public void dismiss() {
        adViewCallback.onInterstitialDismiss(this);
        adViewCallback.adViewDidClose(this);
    }

    /**
     * Applies the stored width and height after any animation ends. The params stay stored, so
     * later animation ends apply them again until they are replaced.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if(afterAnimationParams!=null) {
            this.getLayoutParams().height = afterAnimationParams.height;
            this.getLayoutParams().width = afterAnimationParams.width;
            requestLayout();
        }
    }

    /**
     * Read in onAnimationEnd; passing null stops the resize after animations.
     */
    public void setAfterAnimationParams(ViewGroup.LayoutParams afterAnimationParams) {
        this.afterAnimationParams = afterAnimationParams;
    }
    
    @Deprecated
    void notifyResize(int width, int height, boolean animated) {
    	
    }

    @Override
    public void refresh(Ad refreshConfig) {
    }

    /**
     * Reports playback start and finish to the host. On error or close it first hides the
     * WebView's custom view when one was given. It calls adViewCallback directly, so a host
     * callback must be set.
     */
    private class BannerVideoPlayerCallback implements MRAIDVideoPlayer.MRAIDVideoPlayerCallback {

        private WebChromeClient.CustomViewCallback callback;

        public BannerVideoPlayerCallback(WebChromeClient.CustomViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError() {
            LOGGER.e("failed to play video");
            if(callback!=null)
                callback.onCustomViewHidden();
            adViewCallback.adViewFinishedVideoPlayback(MRAIDView.this);
        }

        @Override
        public void onStart() {
            LOGGER.d("video playing");
            adViewCallback.adViewStartedVideoPlayback(MRAIDView.this);
        }

        @Override
        public void onClose() {
            LOGGER.d("video finished");
            if(callback != null)
                callback.onCustomViewHidden();
            adViewCallback.adViewFinishedVideoPlayback(MRAIDView.this);
        }
    }

    /**
     * Used while EXPANDED. It only hides the custom view on error or close and reports nothing to
     * the host, so its callback must not be null.
     */
    private class ExpandedVideoPlayerCallback implements MRAIDVideoPlayer.MRAIDVideoPlayerCallback{

        private WebChromeClient.CustomViewCallback callback;

        public ExpandedVideoPlayerCallback(WebChromeClient.CustomViewCallback callback){
            this.callback =callback;
        }

        @Override
        public void onError() {
            callback.onCustomViewHidden();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onClose() {
            callback.onCustomViewHidden();
        }
    }
}
