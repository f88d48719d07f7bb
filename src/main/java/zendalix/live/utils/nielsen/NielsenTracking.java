/*
 * Sends hits for the current app screen to a site census endpoint and to an analytics collect
 * endpoint, and repeats the latest hit on a timer while the app is in the foreground. The track
 * methods set the category and section. makeSiteCensusCall then builds both URLs and fetches them
 * one after the other on a new thread. After each fetch a startTimer call is posted to uiHandler,
 * which arms a one-shot Timer that calls makeSiteCensusCall again after refreshRate milliseconds.
 * The V5 and IMRID cookies live in the cookie store held by localContext: init loads the stored
 * ones, the fetches send and update them, and destroy writes them back.
 */
package zendalix.live.utils.nielsen;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import zendalix.live.PTLApplication;
import zendalix.live.classes.Tournament;
import zendalix.live.utils.debug.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class NielsenTracking {

    /************* Nielsen Tracking variables ***************/
    private static final String siteCensusURL = "http://secure-us.imrworldwide.com/cgi-bin/m?ci=CLIENT_ID_PLACEHOLDER";
    private static final String analyticsURL = "http://www.google-analytics.com/collect?";
    /**
     * Delay in milliseconds before a repeat hit; 300000 ms is five minutes.
     */
    private static final int kRefreshRate = 300000;
    private String urlAddress, analyticsUrlAddress;
    /**
     * startTimer schedules a repeat only when this is true, isInBackground is false and
     * refreshRate is nonzero; init sets it to true.
     */
    private Boolean active;
    private Timer timer;
    private Boolean isInBackground;
    /**
     * Copied from kRefreshRate in init; a value of zero turns off the repeat in startTimer.
     */
    private int refreshRate;
    private String paramV = "1"; // version parameter
    private String paramTID = "UA-XXXXXXXX-X"; // Tracking id
    private String paramCID; // client id
    private String paramAN = "AWL"; // application name
    private String paramAV; // Application version
    private String paramT = "event"; // type
    private String paramCG; // category
    private String paramSI; // section
    private String paramUL; // UserLanguage
    private String paramSR; // Screen resolution
    /**
     * Holds the cookie store under ClientContext.COOKIE_STORE, and both download paths read
     * cookies from it. It is set in init, so it must exist before any request or destroy call.
     */
    private HttpContext localContext;
    private Context context;
    /************ Nielsen constructor **********/
    public NielsenTracking(Context context) {
        this.context = context;
        init();
    }

    /*******************
     * Nielsen methods
     *********************/
    public void init() {
        active = true;
        isInBackground = false;
        refreshRate = kRefreshRate;
        // restore the stored Nielsen cookies into the local HTTP context
        CookieStore cookieStore = new BasicCookieStore();
        localContext = new BasicHttpContext();
        Cookie nielsenV5Cookie = PTLApplication.getPTLApplication(context).constants.getNielsenV5Cookie();
        Cookie nielsenIMRIDCookie = PTLApplication.getPTLApplication(context).constants.getNielsenIMRIDCookie();
        Date refDate = new Date(); // today
        // A cookie that is null or already past its expiry is left out, so an outdated V5 or IMRID
        // value is not restored.
        if(nielsenV5Cookie!=null && !nielsenV5Cookie.isExpired(refDate))
            cookieStore.addCookie(nielsenV5Cookie);
        if(nielsenIMRIDCookie!=null && !nielsenIMRIDCookie.isExpired(refDate))
            cookieStore.addCookie(nielsenIMRIDCookie);
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        // set up UUID for Google Analytics
        UUID uuid = PTLApplication.getPTLApplication(context).constants.getUUID();
        // The client id is created once and then stored, so later launches reuse the same id.
        if (uuid==null) {
            uuid = UUID.randomUUID();
            PTLApplication.getPTLApplication(context).constants.storeUUID(uuid);
            paramCID = uuid.toString();
        } else {
            paramCID = uuid.toString();
        }
        paramAV = PTLApplication.getPTLApplication(context).constants.getCurrentAppVersion();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Display.getSize exists only from API 13, so older devices use the width and height
        // getters instead. A 1080 by 1920 display gives "1080x1920".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point displaySize = new Point();
            display.getSize(displaySize);
            paramSR = String.format("%sx%s", displaySize.x, displaySize.y);
        } else {
            paramSR = String.format("%sx%s", display.getWidth(), display.getHeight());
        }
    }

    /**
     * Stops the refresh loop and saves the current cookies so that the next init can restore them.
     */
    public void destroy() {
        if (timer!=null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // If the store holds no cookie with one of these names, null is passed for it to
        // storeNielsenCookies.
        Cookie v5Cookie = null;
        Cookie imridCookie = null;
        CookieStore cookieStore = (CookieStore) localContext.getAttribute(ClientContext.COOKIE_STORE);
        if (cookieStore!=null) {
            List<Cookie> cookieList = cookieStore.getCookies();
            if (cookieList!=null) {
                for (Cookie cookie : cookieList) {
                    // Names are matched without regard to case; when several cookies match, the
                    // last one in the list wins.
                    if (cookie.getName().equalsIgnoreCase("V5"))
                        v5Cookie = cookie;
                    else if (cookie.getName().equalsIgnoreCase("IMRID"))
                        imridCookie = cookie;
                }
            }
        }
        PTLApplication.getPTLApplication(context).constants.storeNielsenCookies(v5Cookie, imridCookie);
    }

    /******************* downloadSiteCensusImage **********************************************/
    private void downloadSiteCensusImage(String urlAddress) {
        // Uses HttpURLConnection from API 9 onward and the Apache client before that. Both paths
        // share the cookie store in localContext.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
            downloadViaHttpURLConnection(urlAddress);
        else
            downloadViaDefaultHttpClient(urlAddress);
        // Re-arms the one-shot refresh after each request. It is posted so the Timer is rebuilt on
        // the handler's thread, not the download thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                startTimer();
            }
        });
    }

    /*************************** downloadViaDefaultHttpClient ****************************************/
    private void downloadViaDefaultHttpClient(String urlAddress) {
        try {
            // set up parameters
            HttpParams httpParameters = new BasicHttpParams();
            int timeOut = 25000; // milliseconds
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
            HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
            // set up HTTPClient with the parameters
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpGet req = new HttpGet();
            req.setParams(httpParameters);
            // set the uri
            req.setURI(new URI(urlAddress));
            // Passing localContext makes the client send cookies from that cookie store and save
            // any Set-Cookie results back into it.
            HttpResponse httpResponse = client.execute(req, this.localContext);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            Logger.LogDebugInfo(String.format("HttpRequest url: %s", req.getURI().toURL()));
            Logger.LogDebugInfo(String.format("HttpResponse status code: %d", responseCode));
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                // The body is consumed so the connection is released; its bytes are not used.
                httpEntity.consumeContent();
            }
            CookieStore cookieStore = (CookieStore) localContext.getAttribute(ClientContext.COOKIE_STORE);
            List<Cookie> cookieList = cookieStore.getCookies();
            for (Cookie cookie : cookieList)
                Log.i("ptl-android", String.format("Nielsen cookie [%s]: %s | Expires: %tF", cookie.getName(), cookie.getValue(), cookie.getExpiryDate()));
        } catch (URISyntaxException e) {
        } catch (IOException ce) {
        } catch (StringIndexOutOfBoundsException se) {
        }
    }

    /************************** downloadViaHttpURLConnection ********************************************/
    private void downloadViaHttpURLConnection(String urlAddress) {
        try {
            URL url = new URL(urlAddress);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(25000);
            urlConnection.setConnectTimeout(25000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            // HttpURLConnection does not use the Apache cookie store, so the Cookie header is
            // built by hand from it and new cookies are added back below.
            CookieStore cookieStore = (CookieStore) localContext.getAttribute(ClientContext.COOKIE_STORE);
            List<Cookie> cookieList = cookieStore.getCookies();
            StringBuffer cookieHeader = new StringBuffer();
            for (int count = 0; count < cookieList.size(); count++) {
                Cookie cookie = cookieList.get(count);
                // A host gets only its own cookies: those whose domain is the host or a domain above it.
                String domain = cookie.getDomain();
                // Both sides get a leading dot before the suffix test. For example, domain "b.c"
                // becomes ".b.c": host "a.b.c" gives ".a.b.c", which matches, while host "xb.c"
                // gives ".xb.c", which does not.
                if (domain == null || !("." + url.getHost()).endsWith(domain.startsWith(".") ? domain : "." + domain)) continue;
                if (cookieHeader.length() > 0) cookieHeader.append("; ");
                cookieHeader.append(PTLApplication.getPTLApplication(context).constants.cookieHeaderToString(cookie));
            }
            // If no cookie matches, the Cookie header is still set, with an empty value.
            urlConnection.setRequestProperty("Cookie", cookieHeader.toString());
            urlConnection.connect();
            // Header index 0 is the status line, whose key is null, so the scan starts at 1 and
            // stops at the first index that has no key.
            int currentHeader = 1;
            while (urlConnection.getHeaderFieldKey(currentHeader)!=null) {
                String headerKey = urlConnection.getHeaderFieldKey(currentHeader);
                if (headerKey.equals("Set-Cookie")) {
                    String headerValue = urlConnection.getHeaderField(currentHeader);
                    // get cookie name from header value
                    // A cookie with no attributes has no ";": the whole value is its name=value.
                    String cookieKeyValueString = headerValue.indexOf(";") >= 0 ? headerValue.substring(0, headerValue.indexOf(";")) : headerValue;
                    // For "V5=abc; path=/" the pair is "V5=abc" and the name is "V5". A pair with
                    // no "=" throws here, and the request then ends in the catch below.
                    String cookieName = cookieKeyValueString.substring(0, cookieKeyValueString.indexOf("="));
                    Cookie cookie = null;
                    // Only V5 and IMRID are parsed; for any other Set-Cookie header, cookie stays
                    // null and nothing is stored.
                    if (cookieName.equals("V5"))
                        cookie = PTLApplication.getPTLApplication(context).constants.parseCookieHeader("V5", headerValue);
                    else if (cookieName.equals("IMRID"))
                        cookie = PTLApplication.getPTLApplication(context).constants.parseCookieHeader("IMRID", headerValue);;
                    Date refDate = new Date(); // today
                    // BasicCookieStore.addCookie replaces a stored cookie with the same name,
                    // domain and path, so a renewed V5 or IMRID overwrites the old one.
                    if (cookie!=null && !cookie.isExpired(refDate))
                        cookieStore.addCookie(cookie);;
                    localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
                }
                currentHeader++;
            }

            int responseCode = urlConnection.getResponseCode();
            Logger.LogDebugInfo(String.format("HttpRequest url: %s", url.toString()));
            Logger.LogDebugInfo(String.format("HttpResponse status code: %d", responseCode));
            // Closing the input stream finishes the exchange without reading the body.
            urlConnection.getInputStream().close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends nothing until a category has been set. With category "A" and section "B", the URLs
     * carry cg=A&si=B and ec=A&ea=B&cd=A/B. With an empty section, si and ea are dropped and cd is
     * just "A".
     */
    private synchronized void makeSiteCensusCall() {
        paramUL = PTLApplication.getPTLApplication(context).constants.getCurrentLanguageShortName();
        if (paramCG!=null) {
            // A new random number goes into every hit, so no two hit URLs are the same.
            String paramRandom = String.format("%s", new Random().nextLong());
            if (paramSI.length() > 0) {
                this.urlAddress = String.format("%s&cg=%s&si=%s&rn=%s&cc=1", siteCensusURL, paramCG, paramSI, paramRandom);
                this.analyticsUrlAddress = String.format("%sv=%s&tid=%s&cid=%s&an=%s&av=%s&t=%s&ec=%s&ea=%s&z=%s&cd=%s&ul=%s&sr=%s", analyticsURL, paramV, paramTID, paramCID, paramAN, paramAV, paramT, paramCG, paramSI, paramRandom, String.format("%s/%s", paramCG, paramSI), paramUL, paramSR);
            } else {
                this.urlAddress = String.format("%s&cg=%s&rn=%s&cc=1", siteCensusURL, paramCG, paramRandom);
                this.analyticsUrlAddress = String.format("%sv=%s&tid=%s&cid=%s&an=%s&av=%s&t=%s&ec=%s&z=%s&cd=%s&ul=%s&sr=%s", analyticsURL, paramV, paramTID, paramCID, paramAN, paramAV, paramT, paramCG, paramRandom, String.format("%s", paramCG), paramUL, paramSR);
            }
            // Both requests run in order on one new thread, off the caller's thread, with this call's
            // URLs: a later call may replace the fields before the thread reads them.
            final String nielsenUrl = this.urlAddress, analyticsUrl = this.analyticsUrlAddress;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Nielsen site call
                    downloadSiteCensusImage(nielsenUrl);
                    // Google Analytics site call
                    downloadSiteCensusImage(analyticsUrl);
                }
            });
            thread.start();
        }
    }

    /**
     * Clears the section, so the hit carries only the category.
     */
    public synchronized void trackWithCategory(String category)
    {
        this.paramCG = category;
        this.paramSI = "";
        makeSiteCensusCall();
    }

    public synchronized void trackWithCategoryAndLocation(String category, String siteSection) {
        this.paramCG = category;
        this.paramSI = siteSection;
        this.makeSiteCensusCall();
    }

    /**
     * Keeps the last category; if no category has been set yet, makeSiteCensusCall sends nothing.
     */
    public synchronized void trackWithLocation(String siteSection)
    {
        this.paramSI = siteSection;
        this.makeSiteCensusCall();
    }


    /**
     * Builds the category from the current tournament and the current language. Group "C" with id
     * 12 and language "en" gives "Challenger.12.en"; any other group with type "T" gives
     * "T.12.en". With no tournament the result is "", which is not null, so passing it to a track
     * method still sends hits.
     */
    public synchronized String getCGParameter(Context context) {
        Tournament tournament = PTLApplication.getPTLApplication(context).getCurrentTournament();
        if (tournament!=null) {
            if (tournament.getGroup().equals("C")) {
                return String.format("Challenger.%s.%s", tournament.getId(), PTLApplication.getPTLApplication(context).constants.getCurrentLanguageShortName());
            } else {
                return String.format("%s.%s.%s", tournament.getType(), tournament.getId(), PTLApplication.getPTLApplication(context).constants.getCurrentLanguageShortName());
            }
        } else {
            return "";
        }
    }

    /**
     * Only sets the flag. A timer that is already scheduled still fires, but the re-arm after its
     * fetches schedules nothing.
     */
    public synchronized void NotifyWillResignActive()
    {
        isInBackground = true;
    }

    /**
     * Restarts the loop, with the first repeat coming a full refreshRate after this call.
     */
    public synchronized void NotifyDidBecomeActive()
    {
        isInBackground = false;
        startTimer();
    }

    /**
     * Runs from NotifyDidBecomeActive and from the post after each fetch. Cancelling first keeps
     * only the newest schedule, so the two posts from one makeSiteCensusCall leave one pending
     * repeat. A new Timer is created even when nothing is scheduled.
     */
    private void startTimer() {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        if ((refreshRate != 0) && active && !isInBackground) {
            TimerTask refreshTask = new TimerTask() {
                @Override
                public void run() {
                    makeSiteCensusCall();
                }
            };
            // The task runs once; the repetition comes only from the re-arm posted after each
            // fetch.
            timer.schedule(refreshTask, refreshRate);
        }
    }

    /**
     * Created during construction, so it posts to the looper of the thread that builds this
     * object, and that thread must have a looper.
     */
    final Handler uiHandler = new Handler();
}
