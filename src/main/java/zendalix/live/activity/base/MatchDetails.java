/*
 * Shows one match's details screen: a scoreboard view, per-set statistic tables, a head-to-head
 * page and an ad banner, and lets the user step or swipe to neighbouring matches in a supplied id
 * list. onCreate reads the match and tournament ids and display flags from the launching intent or
 * a saved bundle, builds the views, and starts two observable models whose update() callbacks
 * drive the rest of the screen. Match-facts notifications go through updateMatchFacts, which turns
 * raw per-set counters into display strings in the statistics array and then posts PopulateButtons
 * and updateMatch to the UI thread; head-to-head notifications go through updateH2H. The visible
 * page is a ViewAnimator index that onClick, updateMatch, updateH2H and the refresh handler all
 * set, and h2hDisplayed and h2hFeedReady keep them from fighting. Moving to another match finishes
 * this instance and starts a fresh one with the same extras and a new matchId.
 */
package zendalix.live.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.classes.Tournament;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.MatchViewFeedType;
import zendalix.live.enums.RootActivity;
import zendalix.live.model.H2HModel;
import zendalix.live.model.MatchFactsModel;
import zendalix.live.utils.ParcelableArrayList;
import zendalix.live.utils.ParcelableHashMap;
import zendalix.live.utils.activity.ActivityBase;
import zendalix.live.utils.debug.AppCrasher;
import zendalix.live.view.DotView;
import zendalix.live.view.MatchView;
import zendalix.live.view.NavBar;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the click, touch, arrow-touch and model observer for its own views, and as the banner
 * view's callback, so every input and data event arrives at one of the methods of this activity.
 */
public class MatchDetails extends ActivityBase implements
        MatchView.MatchViewArrowTouchListener, View.OnClickListener, View.OnTouchListener,
        Observer, GarvevoBannerViewCallback {
    /**
     * True while the head-to-head tab is selected; onClick flips it, and updateMatch and updateH2H
     * read it so a feed arriving in the background does not switch away from the tab the user
     * picked.
     */
    private Boolean h2hDisplayed = false;
    /**
     * Indexed as [setSlot][player][item]: slot 0 holds whole-match totals and slots 1 to 5 hold
     * single sets, player is 0 or 1, item 0 is the initials string and items 1 to 14 are the stat
     * rows that showMatchFacts writes to the table. updateMatchFacts replaces the whole array on
     * each notification.
     */
    private String[][][] statistics = new String[6][2][15];
    /**
     * year, tournamentId and matchId together identify the match for both models' Init calls and
     * are copied unchanged into the intent recreateActivity builds, apart from matchId, which is
     * replaced there.
     */
    private String year;
    private String tournamentId;
    private String matchId;
    private String backButtonLabel;
    /**
     * Read with -1 as the missing-value default, so -1 is treated as invalid; the value is handed
     * to the MatchView constructor and forwarded to the next instance on navigation.
     */
    private int setsNumber;
    private String name;
    /**
     * Passed to the scoreboard with setCourtNames on every match-facts update, before the CSV
     * data, and forwarded on navigation.
     */
    private HashMap<String, String> courts;
    /**
     * sponMS, sponH2H and sponSAP only decide whether the tab buttons get replacement labels and
     * whether the banner is shown; they default to false when the extra is absent.
     */
    private boolean sponMS;
    private boolean sponH2H;
    private boolean sponSAP;
    /**
     * isJoint is checked before isAtp and isWta in onCreate, so when it is set the other two flags
     * are ignored and the choice is made per match from matchId instead.
     */
    private boolean isAtp;
    private boolean isWta;
    private boolean isJoint;
    /**
     * 0 means the whole-match view and 1 to 5 a single set; PopulateButtons redraws with it after
     * each update, and trackMatchDetails puts it into the tracked location string.
     */
    private int currentSet = 0;
    /**
     * Set once the head-to-head table has been filled at least once; until then selecting that tab
     * shows ViewAnimator child 2 instead of child 0.
     */
    private Boolean h2hFeedReady = false;
    MatchFactsModel matchFactsModel;
    H2HModel h2hmodel;
    /**
     * Ordered list of match ids that the dots, the arrows and the swipes step through; the current
     * matchId is looked up in it by indexOf.
     */
    private ArrayList<String> matchIdList;
    private Button matchButton;
    private Button set1Button;
    private Button set2Button;
    private Button set3Button;
    private Button set4Button;
    private Button set5Button;
    private Button mfButton;
    private Button h2hButton;
    /**
     * Child 0 is the head-to-head page, child 1 the match-facts page, and child 2 the page shown
     * while the selected feed has not delivered yet, as set in onCreate, onClick and
     * onRefreshButtonClicked.
     */
    private ViewAnimator vf;
    /**
     * Hidden by default and made visible only for the sponSAP branches of onCreate; loaded in
     * onResume and stopped in onPause.
     */
    private GarvevoBannerView garvevoBanner;
    /**
     * Fed by onTouch from every view registered in onCreate, so a horizontal fling anywhere on the
     * screen reaches SwipeGestureDetector.
     */
    private GestureDetector gestureDetector;
    private DotView navigationDots;
    private MatchView mView;

    /**
     * Order matters: the fields must be filled from the bundle or intent before the views are
     * built, because MatchView needs setsNumber and the dots and models need matchId and
     * matchIdList; the models are started after all listeners are attached so their first update
     * finds the views ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent redirect = this.getIntent();
        // A saved bundle wins over the intent, so after a process restart the values written by
        // WriteStateToBundle are used and the intent checks below are skipped.
        if (savedInstanceState != null) {
            ReadStateFromBundle(savedInstanceState);
        } else if (redirect != null) {
            // Each required extra is checked twice, for null and for empty, and any failure hands
            // off to AppCrasher.RestartApplication; the same pattern repeats for tournamentId,
            // matchId, backButtonLabel and matchIdList.
            year = redirect.getStringExtra("year");
            if (year == null) AppCrasher.RestartApplication(this);
            if (year.length() == 0) AppCrasher.RestartApplication(this);

            tournamentId = redirect.getStringExtra("tournamentId");
            if (tournamentId == null) AppCrasher.RestartApplication(this);
            if (tournamentId.length() == 0) AppCrasher.RestartApplication(this);

            matchId = redirect.getStringExtra("matchId");
            if (matchId == null) AppCrasher.RestartApplication(this);
            if (matchId.length() == 0) AppCrasher.RestartApplication(this);

            // An absent setsNumber extra yields the -1 default, which is the only value tested
            // here; any other number, including 0, is accepted.
            setsNumber = redirect.getIntExtra("setsNumber", -1);
            if (setsNumber == -1) AppCrasher.RestartApplication(this);

            backButtonLabel = redirect.getStringExtra("backButtonLabel");
            if (backButtonLabel == null) AppCrasher.RestartApplication(this);
            if (backButtonLabel.length() == 0) AppCrasher.RestartApplication(this);

            // The list arrives wrapped in ParcelableArrayList and is unwrapped with getArrayList;
            // recreateActivity wraps it the same way, so both sides of this extra must agree on
            // that wrapper.
            matchIdList = ((ParcelableArrayList) redirect.getParcelableExtra("matchIdList")).getArrayList();
            if (matchIdList == null) AppCrasher.RestartApplication(this);
            if (matchIdList.size() == 0) AppCrasher.RestartApplication(this);

            // These six flags are optional: a missing extra reads as false rather than triggering
            // a restart.
            sponMS = redirect.getBooleanExtra("sponMS", false);
            sponH2H = redirect.getBooleanExtra("sponH2H", false);
            sponSAP = redirect.getBooleanExtra("sponSAP", false);
            isAtp = redirect.getBooleanExtra("isAtp", false);
            isWta = redirect.getBooleanExtra("isWta", false);
            isJoint = redirect.getBooleanExtra("isJoint", false);

            // name is only checked for null, so an empty title is allowed, unlike the other
            // strings.
            name = redirect.getStringExtra("name");
            if (name == null) AppCrasher.RestartApplication(this);

            // The court map arrives wrapped in ParcelableHashMap, matching how recreateActivity
            // sends it; the saved-state path stores it as a Serializable instead.
            courts = (HashMap<String, String>) ((ParcelableHashMap) redirect.getParcelableExtra("courts")).getHashmap();
            if (courts == null) AppCrasher.RestartApplication(this);
        } else {
            AppCrasher.RestartApplication(this);
        }

        // Must precede every findViewById call below, which would otherwise find nothing.
        setContentView(R.layout.matchdetailsform);

        // create the scoreboard given the feed type
        mView = new MatchView(getBaseContext(), MatchViewFeedType.StatsFeed, setsNumber);

        // relativeLayout is defined to keep scoreboard centered
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.ScoreboardRelativeLayout);
        // WRAP_CONTENT plus CENTER_HORIZONTAL keeps the scoreboard at its own width and centred
        // inside ScoreboardRelativeLayout whatever the screen width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(mView, params);


        //Garvevo banner registration, and click listeners initialization
        garvevoBanner = (GarvevoBannerView) findViewById(R.id.MatchFactsGarvevoBanner);
        // The display metrics are filled from the default display before being passed on, so the
        // banner configuration sees the real screen size.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // the ad configuration is built from the display metrics
        garvevoBanner.setAdConfiguration(PTLApplication.getPTLApplication(getApplicationContext()).constants
                .getGarvevoAdConfiguration(metrics));
        // Registers this activity for the banner callbacks implemented at the end of the class.
        garvevoBanner.setViewCallback(this);
        //End Garvevo banner registration

        vf = (ViewAnimator) findViewById(R.id.ViewFlipper01);
        mfButton = (Button) findViewById(R.id.MatchFactsButton);
        h2hButton = (Button) findViewById(R.id.Head2HeadButton);

        matchButton = (Button) findViewById(R.id.MatchFactsButtonMatch);
        set1Button = (Button) findViewById(R.id.MatchFactsButtonSet1);
        set2Button = (Button) findViewById(R.id.MatchFactsButtonSet2);
        set3Button = (Button) findViewById(R.id.MatchFactsButtonSet3);
        set4Button = (Button) findViewById(R.id.MatchFactsButtonSet4);
        set5Button = (Button) findViewById(R.id.MatchFactsButtonSet5);

        // attached click listener
        mfButton.setOnClickListener(this);
        h2hButton.setOnClickListener(this);

        // Initial highlight matches currentSet 0: the match-facts tab and the whole-match button
        // are black, each set button gray; onClick keeps exactly one of the six set buttons black
        // afterwards.
        mfButton.setBackgroundResource(R.drawable.button_black);
        matchButton.setBackgroundResource(R.drawable.button_black);
        set1Button.setBackgroundResource(R.drawable.button_gray);
        set2Button.setBackgroundResource(R.drawable.button_gray);
        set3Button.setBackgroundResource(R.drawable.button_gray);
        set4Button.setBackgroundResource(R.drawable.button_gray);
        set5Button.setBackgroundResource(R.drawable.button_gray);

        // The banner starts hidden and not viewable; only the sponSAP branches below turn both on,
        // so the two calls must stay paired.
        garvevoBanner.setVisibility(View.GONE);
        garvevoBanner.setViewable(false);

        // For a joint event the match id decides which branch applies, via isAtpEvent and then
        // isWtaEvent; if neither returns true no label or banner change happens. The isAtp and
        // isWta branches repeat the same label and banner logic without that per-match check.
        if (isJoint) {
            if (PTLApplication.getPTLApplication(getApplicationContext()).constants.isAtpEvent(matchId)) {
                if (sponMS) {
                    mfButton.setText("RICOH ATP MatchFacts");
                }
                if (sponH2H) {
                    h2hButton.setText("FedEx ATP Head2Head");
                }
            } else if (PTLApplication.getPTLApplication(getApplicationContext()).constants.isWtaEvent(matchId)) {
                if (sponSAP) {
                    mfButton.setText("SAP MatchFacts");
                    garvevoBanner.setVisibility(View.VISIBLE);
                    garvevoBanner.setViewable(true);
                }
            }
        } else if (isAtp) {
            if (sponMS) {
                mfButton.setText("RICOH ATP MatchFacts");
            }
            if (sponH2H) {
                h2hButton.setText("FedEx ATP Head2Head");
            }
        } else if (isWta) {
            if (sponSAP) {
                mfButton.setText("SAP MatchFacts");
                garvevoBanner.setVisibility(View.VISIBLE);
                garvevoBanner.setViewable(true);
            }
        }

        // adds click listener to the individual set buttons
        Button b = (Button) findViewById(R.id.MatchFactsButtonMatch);
        // The six set buttons are looked up again here rather than through the fields; they are
        // the same views, so onClick can compare by id in its switch.
        b.setOnClickListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet1);
        b.setOnClickListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet2);
        b.setOnClickListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet3);
        b.setOnClickListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet4);
        b.setOnClickListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet5);
        b.setOnClickListener(this);

        // attached touch listeners
        gestureDetector = new GestureDetector(this, new SwipeGestureDetector());
        // Every large view gets this activity as touch listener so swipes are detected wherever
        // they start, not only on the scoreboard.
        relativeLayout.setOnTouchListener(this);
        mView.setOnTouchListener(this);

        vf.setOnTouchListener(this);
        mfButton.setOnTouchListener(this);
        h2hButton.setOnTouchListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonMatch);
        b.setOnTouchListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet1);
        b.setOnTouchListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet2);
        b.setOnTouchListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet3);
        b.setOnTouchListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet4);
        b.setOnTouchListener(this);
        b = (Button) findViewById(R.id.MatchFactsButtonSet5);
        b.setOnTouchListener(this);

        // The scroll views inside the ViewAnimator need their own listener, because they would
        // otherwise take the touch stream before the gesture detector sees it.
        ScrollView scrollView = (ScrollView) vf.findViewById(R.id.H2HScrollView);
        scrollView.setOnTouchListener(this);
        scrollView = (ScrollView) vf
                .findViewById(R.id.MatchFactsScrollView);
        scrollView.setOnTouchListener(this);
        RelativeLayout relativeLayout2 = (RelativeLayout) vf
                .findViewById(R.id.MatchFactsButtonsLayout);
        relativeLayout2.setOnTouchListener(this);
        // catch clicks on non-button part of button layout
        relativeLayout2.setOnClickListener(this);

        navigationDots = (DotView) findViewById(R.id.MatchDetailsNavigationDots);
        // indexOf returns -1 when matchId is not in the list, and that value is passed straight to
        // drawDots as the selected index.
        int selectedItemIndex = matchIdList.indexOf(matchId);
        navigationDots.drawDots(matchIdList.size(), selectedItemIndex);

        // Match Facts
        matchFactsModel = new MatchFactsModel(this);
        // Each observer is added before Init, so a notification raised during or right after Init
        // is not missed.
        matchFactsModel.addObserver(this);
        matchFactsModel.Init(matchId, tournamentId, year);

        // Head2Head
        h2hmodel = new H2HModel(this);
        h2hmodel.addObserver(this);
        h2hmodel.Init(matchId, tournamentId, year);

        // The guard avoids asking for a child index the layout does not have; child 2 stays shown
        // until a feed arrives.
        if (vf.getChildCount() > 2) {
            vf.setDisplayedChild(2);
        }

        // The first tracking call reports the match-facts page with currentSet 0, matching the
        // initial tab and button highlight.
        trackMatchDetails(true);

        // Set up the nav bar
        NavBar navBar = (NavBar) findViewById(R.id.NavBar);
        // The refresh button made visible here leads to onRefreshButtonClicked, which re-requests
        // both feeds.
        navBar.setTitle(this.name);
        navBar.setIsBackButtonVisible(true);
        navBar.setBackButtonTitle(backButtonLabel);
        navBar.setIsRefreshButtonVisible(true);
        navBar.setSelectedItem(RootActivity.None);
    }

    /**
     * Adds the arrow listener here and removes it in onStop, so arrow events only arrive while the
     * activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // registers the scoreboard touch listener
        mView.addEventListener(this);
    }

    /**
     * Restarts the match-facts refresh and reloads the banner each time the screen comes back; the
     * head-to-head model is not restarted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        matchFactsModel.resumeRefreshing();
        garvevoBanner.load();
    }

    /**
     * Mirrors onResume: refreshing and the banner stop whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        matchFactsModel.stopRefreshing();
        garvevoBanner.stop();
    }

    /**
     * Removal happens before super.onStop so it pairs with the addEventListener in onStart.
     */
    @Override
    protected void onStop() {
        // detach event listener
        mView.removeEventListener(this);
        super.onStop();
    }

    /**
     * Each observer is removed before its model is closed, so notifications raised while closing
     * cannot reach this activity as it is torn down.
     */
    @Override
    protected void onDestroy() {
        matchFactsModel.deleteObserver(this);
        matchFactsModel.closeModel();
        h2hmodel.deleteObserver(this);
        h2hmodel.closeModel();
        super.onDestroy();
    }

    /**
     * Saves every field onCreate needs, so a recreated instance skips the intent validation and
     * reads the bundle instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WriteStateToBundle(outState);
    }

    /**
     * Keys must mirror ReadStateFromBundle; a field added here has to be read back there.
     */
    private void WriteStateToBundle(Bundle bundle) {
        bundle.putString("year", this.year);
        bundle.putString("tournamentId", this.tournamentId);
        bundle.putString("matchId", this.matchId);
        bundle.putString("backButtonLabel", this.backButtonLabel);
        bundle.putInt("setsNumber", this.setsNumber);
        // The list goes in as a plain string list here, while the intent path uses
        // ParcelableArrayList; ReadStateFromBundle reads it back with getStringArrayList.
        bundle.putStringArrayList("matchIdList", this.matchIdList);
        bundle.putBoolean("sponMS", this.sponMS);
        bundle.putBoolean("sponH2H", this.sponH2H);
        bundle.putBoolean("sponSAP", this.sponSAP);
        bundle.putBoolean("isAtp", this.isAtp);
        bundle.putBoolean("isWta", this.isWta);
        bundle.putBoolean("isJoint", this.isJoint);
        bundle.putString("name", this.name);
        // Stored as a Serializable; the cast in ReadStateFromBundle relies on it coming back as a
        // HashMap.
        bundle.putSerializable("courts", this.courts);
    }

    /**
     * Unlike the intent path, nothing read here is validated; a missing key gives null for strings
     * and lists, false for booleans and 0 for setsNumber.
     */
    private void ReadStateFromBundle(Bundle bundle) {
        this.year = bundle.getString("year");
        this.tournamentId = bundle.getString("tournamentId");
        this.matchId = bundle.getString("matchId");
        this.backButtonLabel = bundle.getString("backButtonLabel");
        this.setsNumber = bundle.getInt("setsNumber");
        this.matchIdList = bundle.getStringArrayList("matchIdList");
        this.sponMS = bundle.getBoolean("sponMS");
        this.sponH2H = bundle.getBoolean("sponH2H");
        this.sponSAP = bundle.getBoolean("sponSAP");
        this.isAtp = bundle.getBoolean("isAtp");
        this.isWta = bundle.getBoolean("isWta");
        this.isJoint = bundle.getBoolean("isJoint");
        this.name = bundle.getString("name");
        this.courts = (HashMap<String, String>) bundle.getSerializable("courts");
    }

    /**
     * Only delegates to the superclass; no layout or state is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Direction 1 moves to the previous match (reverse false); any other value moves to the next
     * one.
     */
    @Override
    public void onMatchViewArrowTouch(MatchView.MatchViewArrowTouchEvent event) {
        if (event.getDirection() == 1) {
            recreateActivity(false);
        } else {
            recreateActivity(true);
        }
    }

    /**
     * reverse true moves forward in matchIdList with the right-to-left slide, false moves backward
     * with the opposite slide. When the list has fewer than two ids, or matchId is not in it, the
     * helpers return null and nothing happens. Otherwise every extra onCreate requires is copied
     * into a new intent so the next instance passes its checks; only matchId changes.
     */
    public void recreateActivity(boolean reverse) {
        int animationIn;
        int animationOut;
        String newMatchId;
        // Example with list [a, b, c] and current c: reverse true gives a, because getNextMatchId
        // wraps to the start, and reverse false gives b.
        if (reverse) {
            animationIn = R.anim.slide_in_right;
            animationOut = R.anim.slide_out_left;
            newMatchId = getNextMatchId(this.matchId);
        } else {
            animationIn = R.anim.slide_in_left;
            animationOut = R.anim.slide_out_right;
            newMatchId = getPreviousMatchId(this.matchId);
        }

        // A null id means there is nowhere to go, so the current screen stays as it is with no
        // transition.
        if (newMatchId != null) {
            Intent intent = new Intent(this, MatchDetails.class);

            intent.putExtra("tournamentId", this.tournamentId);
            if (this.tournamentId == null)
                AppCrasher.RestartApplication(this);

            intent.putExtra("year", this.year);
            if (this.year == null)
                AppCrasher.RestartApplication(this);

            intent.putExtra("matchId", newMatchId);

            // Wrapped in ParcelableArrayList because onCreate reads this extra with
            // getParcelableExtra and unwraps it with getArrayList.
            intent.putExtra("matchIdList", new ParcelableArrayList(matchIdList));
            if (this.matchIdList == null)
                AppCrasher.RestartApplication(this);

            intent.putExtra("setsNumber", setsNumber);
            if (this.setsNumber == -1)
                AppCrasher.RestartApplication(this);

            intent.putExtra("backButtonLabel", backButtonLabel);
            if (this.backButtonLabel == null)
                AppCrasher.RestartApplication(this);

            intent.putExtra("sponMS", sponMS);
            intent.putExtra("sponH2H", sponH2H);
            intent.putExtra("sponSAP", sponSAP);
            intent.putExtra("isAtp", isAtp);
            intent.putExtra("isWta", isWta);
            intent.putExtra("isJoint", isJoint);
            intent.putExtra("name", name);
            if (this.name == null)
                AppCrasher.RestartApplication(this);
            intent.putExtra("courts", new ParcelableHashMap(this.courts));
            if (this.courts == null)
                AppCrasher.RestartApplication(this);

            // The current instance is finished before the next one starts, so stepping through
            // matches does not stack one activity per match.
            this.finish();

            // The shared flag on the application constants is set just before the new activity is
            // started, so it is already in place when that activity runs.
            PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
            this.startActivity(intent);
            // Must follow startActivity to apply the chosen slide animations to this transition.
            overridePendingTransition(animationIn, animationOut);
        }
    }

    /**
     * Handles the two tab buttons first and the six set buttons in the switch. The match-facts
     * branch only acts while head-to-head is showing, and the head-to-head branch only while it is
     * not, so a second tap on the active tab changes nothing. Any click the head-to-head branch
     * does not take, including a match-facts tab click, falls through to the switch, where ids
     * other than the six set buttons reach default.
     */
    @Override
    public void onClick(View v) {
        // Going back to match facts shows child 1 directly, since that page is filled by
        // updateMatchFacts even while hidden.
        if (v == mfButton && h2hDisplayed && vf.getChildCount() > 1) {
            h2hDisplayed = false;
            vf.setDisplayedChild(1);
            trackMatchDetails(true);
            mfButton.setBackgroundResource(R.drawable.button_black);
            h2hButton.setBackgroundResource(R.layout.button_style);
        }

        // If the head-to-head feed has not arrived, child 2 is shown; updateH2H later switches to
        // child 0 on its own because h2hDisplayed is already true.
        if (v == h2hButton && !h2hDisplayed && vf.getChildCount() > 0) {
            h2hDisplayed = true;
            if (h2hFeedReady) {
                vf.setDisplayedChild(0);
            } else {
                vf.setDisplayedChild(2);
            }

            trackMatchDetails(false);
            h2hButton.setBackgroundResource(R.drawable.button_black);
            mfButton.setBackgroundResource(R.layout.button_style);
        } else {
            // Each case sets currentSet before trackMatchDetails, because the tracked location
            // string embeds currentSet, and before the next PopulateButtons run, which redraws
            // with it.
            switch (v.getId()) {
                case R.id.MatchFactsButtonMatch:
                    this.currentSet = 0;
                    showMatchFacts(0);
                    trackMatchDetails(true);

                    matchButton.setBackgroundResource(R.drawable.button_black);
                    set1Button.setBackgroundResource(R.drawable.button_gray);
                    set2Button.setBackgroundResource(R.drawable.button_gray);
                    set3Button.setBackgroundResource(R.drawable.button_gray);
                    set4Button.setBackgroundResource(R.drawable.button_gray);
                    set5Button.setBackgroundResource(R.drawable.button_gray);
                    break;
                case R.id.MatchFactsButtonSet1:
                    this.currentSet = 1;
                    showMatchFacts(1);
                    trackMatchDetails(true);

                    matchButton.setBackgroundResource(R.drawable.button_gray);
                    set1Button.setBackgroundResource(R.drawable.button_black);
                    set2Button.setBackgroundResource(R.drawable.button_gray);
                    set3Button.setBackgroundResource(R.drawable.button_gray);
                    set4Button.setBackgroundResource(R.drawable.button_gray);
                    set5Button.setBackgroundResource(R.drawable.button_gray);
                    break;
                case R.id.MatchFactsButtonSet2:
                    this.currentSet = 2;
                    showMatchFacts(2);
                    trackMatchDetails(true);
                    matchButton.setBackgroundResource(R.drawable.button_gray);
                    set1Button.setBackgroundResource(R.drawable.button_gray);
                    set2Button.setBackgroundResource(R.drawable.button_black);
                    set3Button.setBackgroundResource(R.drawable.button_gray);
                    set4Button.setBackgroundResource(R.drawable.button_gray);
                    set5Button.setBackgroundResource(R.drawable.button_gray);
                    break;
                case R.id.MatchFactsButtonSet3:
                    this.currentSet = 3;
                    showMatchFacts(3);
                    trackMatchDetails(true);
                    matchButton.setBackgroundResource(R.drawable.button_gray);
                    set1Button.setBackgroundResource(R.drawable.button_gray);
                    set2Button.setBackgroundResource(R.drawable.button_gray);
                    set3Button.setBackgroundResource(R.drawable.button_black);
                    set4Button.setBackgroundResource(R.drawable.button_gray);
                    set5Button.setBackgroundResource(R.drawable.button_gray);
                    break;
                case R.id.MatchFactsButtonSet4:
                    this.currentSet = 4;
                    showMatchFacts(4);
                    trackMatchDetails(true);
                    matchButton.setBackgroundResource(R.drawable.button_gray);
                    set1Button.setBackgroundResource(R.drawable.button_gray);
                    set2Button.setBackgroundResource(R.drawable.button_gray);
                    set3Button.setBackgroundResource(R.drawable.button_gray);
                    set4Button.setBackgroundResource(R.drawable.button_black);
                    set5Button.setBackgroundResource(R.drawable.button_gray);
                    break;
                case R.id.MatchFactsButtonSet5:
                    this.currentSet = 5;
                    showMatchFacts(5);
                    trackMatchDetails(true);
                    matchButton.setBackgroundResource(R.drawable.button_gray);
                    set1Button.setBackgroundResource(R.drawable.button_gray);
                    set2Button.setBackgroundResource(R.drawable.button_gray);
                    set3Button.setBackgroundResource(R.drawable.button_gray);
                    set4Button.setBackgroundResource(R.drawable.button_gray);
                    set5Button.setBackgroundResource(R.drawable.button_black);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a category from the tournament and the current language, and a location from the
     * match and page, then passes both to the application's tracking object. Nothing is tracked
     * when the tournament lookup returns null.
     */
    public void trackMatchDetails(boolean isMatchFacts) {
        Tournament tournament = PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel.getTournament(this.tournamentId);
        if (tournament != null) {
            // Group "C" uses the fixed prefix Challenger, other groups use the tournament type.
            // Example with type T, tournament t1 and language code xx: "T.t1.xx", or
            // "Challenger.t1.xx" for group C.
            String category = tournament.getGroup().equals("C") ? String.format("Challenger.%s.%s", this.tournamentId, PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentLanguageShortName())
                    : String.format("%s.%s.%s",tournament.getType(), this.tournamentId, PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentLanguageShortName());
            // Example for match m1 with currentSet 2: "MatchDetails.m1.MF.S2" for match facts,
            // "MatchDetails.m1.H2H" for head-to-head.
            String location = isMatchFacts ? String.format("MatchDetails.%s.MF.S%s", this.matchId, this.currentSet)
                    : String.format("MatchDetails.%s.H2H", this.matchId);
            PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(category, location);
        }
    }

    /**
     * Dispatches by object identity on the observable, so each model's notification runs only its
     * own path. Match facts rebuild the statistics array first, then refresh the scoreboard; the
     * statistics work runs on the notifying thread, and only view changes are posted to the UI
     * thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable == h2hmodel) {
            updateH2H();
        } else if (observable == matchFactsModel) {
            updateMatchFacts();
            updateMatch();
        }
    }

    /**
     * Court names are set before the CSV data, so the scoreboard has the court map when it reads
     * the match row. Any exception thrown by the model or the view inside the runnable is caught
     * and discarded, leaving the previous display.
     */
    private void updateMatch() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String csv = matchFactsModel.getCsv();
                    mView.setCourtNames(courts);
                    mView.setMatchViewData(csv, matchId);

                    // Switches to the match-facts page only when head-to-head is not selected, so
                    // the first data replaces the child 2 page and later refreshes never pull the
                    // user off the head-to-head tab.
                    if (!h2hDisplayed && vf.getChildCount() > 1) {
                        vf.setDisplayedChild(1);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    //Builds the player initials shown in the H2H page
    String initials(Boolean player1, final String[] values) {
        // Takes the first letter of two name fields per person: indexes 4 and 5 for the first
        // side, 8 and 9 for the second, with 6 and 7 or 10 and 11 adding a second person after " /
        // ". A pair is skipped when either field is empty. Example: values[4]="Xa",
        // values[5]="Yb", values[6]="Zc", values[7]="Wd" gives "XY / ZW"; with 6 or 7 empty it is
        // just "XY".
        String ini = "";

        if (player1) {
            if (values[4].length() > 0 && values[5].length() > 0) {
                ini += String.format("%s%s", values[4].charAt(0), values[5].charAt(0));
            }
            if (values[6].length() > 0 && values[7].length() > 0) {
                ini += String.format(" / %s%s", values[6].charAt(0), values[7].charAt(0));
            }
        } else {
            if (values[8].length() > 0 && values[9].length() > 0) {
                ini += String.format("%s%s", values[8].charAt(0), values[9].charAt(0));
            }
            if (values[10].length() > 0 && values[11].length() > 0) {
                ini += String.format(" / %s%s", values[10].charAt(0), values[11].charAt(0));
            }
        }

        return ini;
    }

    /**
     * Sets the text and hides the enclosing TableRow when the text is empty, so rows with no data
     * disappear from the table. Any exception, such as a missing view or a parent that is not a
     * TableRow, is caught and ignored, leaving that row unchanged.
     */
    private void setText(int id, String text) {
        try {
            TextView textView = (TextView) findViewById(id);
            textView.setText(text);
            TableRow rowParent = (TableRow) textView.getParent();

            // Visibility is decided from the text length after setText, so the same row is shown
            // again on a later update when data arrives.
            if (textView.length() > 0) {
                rowParent.setVisibility(View.VISIBLE);
            } else {
                rowParent.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
    }

    //This will update the data in the H2H Page.
    private void updateH2H() {
        // The three model arrays are read on the notifying thread and captured as finals, so the
        // runnable works on the values current at notification time.
        final String[] values = h2hmodel.getValues();
        final String[] h2hval = h2hmodel.getH2hval();
        final ArrayList<String> h2hres = h2hmodel.getH2hres();

        // All table work runs on the UI thread. The steps depend on each other: field rows are
        // filled and hidden first, the stripes are then computed over only the visible rows, and
        // the old result rows are removed before new ones are appended.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The values array holds pairs from index 16 to 39, even index for the first
                    // side and odd index for the second, each pair going to the two views of one
                    // table row.
                    setText(R.id.Initials1TextView, initials(true, values));
                    setText(R.id.Initials2TextView, initials(false, values));

                    setText(R.id.Record1TextView, h2hval[0]);
                    setText(R.id.Record2TextView, h2hval[1]);
                    setText(R.id.Ranking1TextView, values[16]);
                    setText(R.id.Ranking2TextView, values[17]);
                    setText(R.id.Age1TextView, values[18]);
                    setText(R.id.Age2TextView, values[19]);
                    setText(R.id.Birthplace1TextView, values[20]);
                    setText(R.id.Birthplace2TextView, values[21]);
                    setText(R.id.Residence1TextView, values[22]);
                    setText(R.id.Residence2TextView, values[23]);
                    setText(R.id.Height1TextView, values[24]);
                    setText(R.id.Height2TextView, values[25]);
                    setText(R.id.Weight1TextView, values[26]);
                    setText(R.id.Weight2TextView, values[27]);
                    setText(R.id.Plays1TextView, values[28]);
                    setText(R.id.Plays2TextView, values[29]);
                    setText(R.id.TurnedPro1TextView, values[30]);
                    setText(R.id.TurnedPro2TextView, values[31]);
                    setText(R.id.YTDWonLost1TextView, values[32]);
                    setText(R.id.YTDWonLost2TextView, values[33]);
                    setText(R.id.YTDTites1TextView, values[34]);
                    setText(R.id.YTDTites2TextView, values[35]);
                    setText(R.id.CareerTitles1TextView, values[36]);
                    setText(R.id.CareerTitles2TextView, values[37]);
                    setText(R.id.CareerPrizeMoney1TextView, values[38]);
                    setText(R.id.CareerPrizeMoney2TextView, values[39]);

                    //This will color the table's row.
                    TableLayout layout = (TableLayout) findViewById(R.id.H2HTable);
                    // TableRow14 holds the previous-results header; its child index separates the
                    // fixed field rows above it from the result rows appended below it.
                    TableRow row = (TableRow) layout.findViewById(R.id.TableRow14);
                    int result = layout.indexOfChild(row);

                    boolean flip = false;
                    //Alternate the colors of the visible rows from index 2 up to the previous results header
                    for (int i = 2; i < result; i++) {
                        // Starts at child 2, so the first two rows keep their own background.
                        // Hidden rows are skipped without flipping, so the stripes alternate over
                        // what is visible: with rows 2, 3 (hidden) and 4, row 2 gets the first
                        // color and row 4 the second.
                        TableRow r = (TableRow) layout.getChildAt(i);
                        if (r.getVisibility() != View.GONE) {
                            flip = !(flip);
                            if (flip) {
                                r.setBackgroundColor(0xFF353535);
                            } else {
                                r.setBackgroundColor(0xFF000000);
                            }
                        }
                    }

                    //Header of the previous results section: "first meeting" or "previous results"
                    TextView previousResultsHeader = (TextView) row
                            .findViewById(R.id.PreviousResultsTextView);
                    // An empty result list selects the first-meeting text, a non-empty one the
                    // previous-results text.
                    if (h2hres.size() == 0) {
                        previousResultsHeader.setText(getResources()
                                .getString(R.string.first_meeting));
                    } else if (h2hres.size() > 0) {
                        previousResultsHeader.setText(getResources().getString(
                                R.string.previous_results));
                    }

//
// Populate the TableLayout with the list of previous match results in
// between the
// players
                    if (((layout.getChildCount() - 1)) != result) {
                        // Every row after the header is removed before appending, so repeated
                        // notifications do not stack duplicate result rows; the loop runs from the
                        // end so earlier indexes stay valid.
                        for (int i = (layout.getChildCount() - 1); i > result; i--)
                            layout.removeViewAt(i);
                    }

                    String previousMatch = "";

                    for (int i = 0; i < h2hres.size(); i++) {
                        String s = h2hres.get(i);
                        String token = "~";
                        // Each result string is split on "~" and fields 1 and 3 are left out; the
                        // rest are joined with a space after each. Example: "a~b~c~d~e" becomes "a
                        // c e ".
                        String[] res = s.split(token);
                        previousMatch = "";

                        for (int j = 0; j < res.length; j++) {
                            if (j != 1 && j != 3) {
                                previousMatch += res[j] + " ";
                            }
                        }

                        TableRow rowDetails = new TableRow(layout.getContext());

                        // Odd result rows get the darker stripe and even rows keep the default
                        // background, independent of the striping above the header.
                        if (i % 2 == 1) {
                            rowDetails.setBackgroundColor(0xFF353535);
                        }
                        TextView tv = new TextView(layout.getContext());
                        SpannableString str = new SpannableString(previousMatch);
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                previousMatch.length(), 0);
                        tv.setText(str);

                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                        layoutParams.width = TableRow.LayoutParams.FILL_PARENT;
                        layoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;
                        // span 3 with weight 1 and FILL_PARENT lets the single text view cover the
                        // full width of the table's columns; the two minimum lines and end
                        // ellipsis keep row heights uniform.
                        layoutParams.span = 3;
                        layoutParams.weight = 1f;

                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        tv.setTextSize(11f);
                        tv.setMinLines(2);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setLayoutParams(layoutParams);

                        rowDetails.addView(tv);
                        layout.addView(rowDetails);
                    }
                } catch (Exception e) {
                }
                // Set after the try block, so the feed counts as ready even when filling the table
                // threw; a selected head-to-head tab is then switched from child 2 to child 0.
                h2hFeedReady = true;
                if (h2hDisplayed && vf.getChildCount() > 0) {
                    vf.setDisplayedChild(0);
                }
            }
        });
    }

    // we rebind data
    @Override
    public void onRefreshButtonClicked() {
        // Shows the child 2 page and asks both models for fresh data; results return through
        // update, which switches to the right page again.
        vf.setDisplayedChild(2);
        matchFactsModel.requestData();
        h2hmodel.requestData();
    }

    /**
     * Builds the statistics array in three passes: initials for item 0, per-set strings for items
     * 1 to 14 in slots 1 to 5, and whole-match totals in slot 0 computed from those set strings.
     * Every ratio is written as "won/total (pct%)", and the totals pass parses that format back,
     * so the two must stay in step. Sets or players whose stats do not exist leave their entries
     * null, and the totals pass skips exactly those same cases.
     */
    private void updateMatchFacts() {
        // A new array is allocated on each update, so stats of a set that has vanished from the
        // feed do not linger from an earlier update.
        statistics = new String[6][2][15];

        // Writes the same initials into item 0 of every slot; showMatchFacts reads only slot 0.
        // Each side's string is the first letters of two csv fields, 12 and 13 for player 0 and 16
        // and 17 for player 1, or an empty string when there is no csv array. Example: "Xa" and
        // "Yb" give "XY".
        for (int i = 0; i < 6; i++) {
            statistics[i][0][0] = ((matchFactsModel.getCsvval() != null ? matchFactsModel.getCsvval()[12].charAt(0) : "")
                    .toString() + (matchFactsModel.getCsvval() != null ? matchFactsModel.getCsvval()[13].charAt(0)
                    : "").toString());

            statistics[i][1][0] = ((matchFactsModel.getCsvval() != null ? matchFactsModel.getCsvval()[16].charAt(0)
                    : "").toString() + (matchFactsModel.getCsvval() != null ? matchFactsModel.getCsvval()[17].charAt(0)
                    : "").toString());
        }

        // Slot 0 is left for the totals pass, so only sets 1 to 5 are read here; each set is
        // filled only when the match, that set and that player all exist in the model.
        for (int set = 1; set < 6; set++) {
            int otherPlayerIndex;
            for (int player = 0; player < 2; player++) {
                // Maps 0 to 1 and 1 to 0. The break-point-saved, return and total-points rows read
                // the opponent's serve counters, because a return figure for one side is the
                // opponent's serve figure seen from the other side.
                otherPlayerIndex = (player + 1) % 2;

                if (matchFactsModel.getMatchStats().getExists()) {
                    if (matchFactsModel.getMatchStats().getSetStats()[set]
                            .getExists()) {
                        if (matchFactsModel.getMatchStats().getSetStats()[set]
                                .getPlayerStats()[player].getExists()) {
                            // Aces
                            statistics[set][player][1] = matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[0];

                            // Double Faults
                            statistics[set][player][2] = matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[1];

                            // 1st Serve %
                            if (Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[5]) == 0) {
                                // When counter 5 is zero the percentage is written directly as 0%,
                                // which keeps calculatePercent from dividing by zero.
                                statistics[set][player][3] = "0%";
                            } else {
                                // Counter 3 over counter 5, rounded by calculatePercent. Example:
                                // 18 and 30 give 60%.
                                statistics[set][player][3] = String.format(
                                        "%d%%",
                                        calculatePercent(
                                                matchFactsModel.getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[3],
                                                matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[5]));
                            }

                            // 1st Serve Points Won / 1st Serve IN
                            if (Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[5]) == 0) {
                                // Written as a zero ratio whenever counter 5 is zero.
                                statistics[set][player][4] = "0/0 (0%)";
                            } else {
                                // Counter 2 over counter 3. Example: 14 and 18 give "14/18 (78%)",
                                // since 77.78 rounds up.
                                statistics[set][player][4] = String.format(
                                        "%d/%d (%d%%)",

                                        Integer.parseInt(matchFactsModel
                                                .getMatchStats().getSetStats()[set]
                                                .getPlayerStats()[player]
                                                .getStats()[2]),

                                        Integer.parseInt(matchFactsModel
                                                .getMatchStats().getSetStats()[set]
                                                .getPlayerStats()[player]
                                                .getStats()[3]),

                                        calculatePercent(
                                                matchFactsModel.getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[2],
                                                matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[3]));
                            }

                            // 2nd Serve Points Won / 2nd Serve IN
                            if ((Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[5]))
                                    - (Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[3]))
                                    == 0) {
                                // The guard tests 5 minus 3, which is the denominator used below,
                                // so a zero difference never reaches the division.
                                statistics[set][player][5] = "0/0 (0%)";
                            } else {
                                // Numerator is counter 4 minus counter 2, denominator counter 5
                                // minus counter 3. Example: 4=22, 2=14, 5=30, 3=18 gives "8/12
                                // (67%)".
                                statistics[set][player][5] = String
                                        .format("%d/%d (%d%%)",

                                                (Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[4])
                                                        - Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[2])),

                                                (Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[5])
                                                        - Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[3])),

                                                (calculatePercent(
                                                        (Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[4])
                                                                - Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[player]
                                                                        .getStats()[2])),
                                                        (Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[5])
                                                                - Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[player]
                                                                        .getStats()[3])))));
                            }

                            // Break Points Saved / Break Points
                            if ((Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[otherPlayerIndex]
                                    .getStats()[7])) == 0) {
                                // Guarded on the opponent's counter 7, the denominator used below.
                                statistics[set][player][6] = "0/0 (0%)";
                            } else {
                                // The opponent's counter 7 minus its counter 6, over its counter
                                // 7. Example: 7=4 and 6=1 give "3/4 (75%)".
                                statistics[set][player][6] = String
                                        .format("%d/%d (%d%%)",
                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[otherPlayerIndex]
                                                        .getStats()[7])
                                                        - Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[6]),

                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[otherPlayerIndex]
                                                        .getStats()[7]),

                                                (calculatePercent(
                                                        Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[7])
                                                                - Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[otherPlayerIndex]
                                                                        .getStats()[6]),
                                                        Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[7]))));
                            }

                            // Service Games Played
                            statistics[set][player][7] = matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[8];

                            // 1st Return Points Won / 1st Return Points
// Played
                            if (Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[otherPlayerIndex]
                                    .getStats()[5]) == 0) {
                                // Written as a zero ratio whenever the opponent's counter 5 is
                                // zero.
                                statistics[set][player][8] = "0/0 (0%)";
                            } else {
                                // The opponent's counter 3 minus its counter 2, over its counter
                                // 3. Example: 3=20 and 2=15 give "5/20 (25%)".
                                statistics[set][player][8] = String
                                        .format("%d/%d (%d%%)",
                                                (Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[otherPlayerIndex]
                                                        .getStats()[3]) - Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[2])),

                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[otherPlayerIndex]
                                                        .getStats()[3]),

                                                (calculatePercent(
                                                        Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[3])
                                                                - Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[otherPlayerIndex]
                                                                        .getStats()[2]),
                                                        Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[3]))));
                            }

                            // 2nd Return Points Won / 2nd Return Points
// Played
                            if (Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[otherPlayerIndex]
                                    .getStats()[5])
                                    - Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[otherPlayerIndex]
                                    .getStats()[3]) == 0) {
                                // Guarded on the opponent's 5 minus 3, the denominator used below.
                                statistics[set][player][9] = "0/0 (0%)";
                            } else {
                                // The numerator is the opponent's (5 minus 3) minus (4 minus 2),
                                // over 5 minus 3. Example: 5=32, 3=20, 4=24, 2=15 gives 12 minus
                                // 9, so "3/12 (25%)".
                                statistics[set][player][9] = String
                                        .format("%d/%d (%d%%)",
                                                (Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[otherPlayerIndex]
                                                        .getStats()[5])
                                                        - Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[3]) - (Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[4]) - Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[2]))),

                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[otherPlayerIndex]
                                                        .getStats()[5])
                                                        - Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[3]),

                                                calculatePercent(
                                                        Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[5])
                                                                - Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[otherPlayerIndex]
                                                                        .getStats()[3])
                                                                - (Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[otherPlayerIndex]
                                                                        .getStats()[4]) - Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[otherPlayerIndex]
                                                                        .getStats()[2])),
                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[otherPlayerIndex]
                                                        .getStats()[5])
                                                        - Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[3])));
                            }

                            // Break Points Won / Break Points Played
                            if (Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[7]) == 0) {
                                // Guarded on this player's counter 7, the denominator used below.
                                statistics[set][player][10] = "0/0 (0%)";
                            } else {
                                // This player's counter 6 over counter 7. Example: 2 and 5 give
                                // "2/5 (40%)".
                                statistics[set][player][10] = String
                                        .format("%d/%d (%d%%)",
                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[6]),

                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[7]),

                                                calculatePercent(
                                                        matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[6],
                                                        matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[7]));
                            }

                            // The opponent's counter 8, the field item 7 reads from a player's own
                            // record, so item 11 for one side always equals item 7 of the other
                            // side.
                            statistics[set][player][11] = matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[otherPlayerIndex]
                                    .getStats()[8];

                            // Total Service Points Won /Total Serve Points
// Played
                            if (Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[5]) == 0) {
                                // Guarded on this player's counter 5, the denominator used below.
                                statistics[set][player][12] = "0/0 (0%)";
                            } else {
                                // Counter 4 over counter 5. Example: 22 and 30 give "22/30 (73%)".
                                statistics[set][player][12] = String
                                        .format("%d/%d (%d%%)",

                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[4]),

                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[5]),

                                                calculatePercent(
                                                        matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[4],
                                                        matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[5]));
                            }

                            // Total Return Points Won / Total Return Points
// Played
                            if ((Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[otherPlayerIndex]
                                    .getStats()[5])) == 0) {
                                // Guarded on the opponent's counter 5, the denominator used below.
                                statistics[set][player][13] = "0/0 (0%)";
                            } else {
                                // The opponent's counter 5 minus its counter 4, over its counter
                                // 5. Example: 5=32 and 4=24 give "8/32 (25%)".
                                statistics[set][player][13] = String
                                        .format("%d/%d (%d%%)",
                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[otherPlayerIndex]
                                                        .getStats()[5])
                                                        - Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[4]),

                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[otherPlayerIndex]
                                                        .getStats()[5]),

                                                calculatePercent(Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[otherPlayerIndex]
                                                                        .getStats()[5])
                                                                - Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[otherPlayerIndex]
                                                                        .getStats()[4]),
                                                        Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[5])));
                            }

                            // Total Points Won / Total Points Played
                            if ((Integer.parseInt(matchFactsModel
                                    .getMatchStats().getSetStats()[set]
                                    .getPlayerStats()[player].getStats()[10]) + Integer
                                    .parseInt(matchFactsModel.getMatchStats()
                                            .getSetStats()[set]
                                            .getPlayerStats()[otherPlayerIndex]
                                            .getStats()[10])) == 0) {
                                // Guarded on the sum of both players' counter 10, the denominator
                                // used below.
                                statistics[set][player][14] = "0/0 (0%)";
                            } else {
                                // This player's counter 10 over both players' counter 10 combined.
                                // Example: 40 and 35 give "40/75 (53%)".
                                statistics[set][player][14] = String
                                        .format("%d/%d (%d%%)",
                                                Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[10]),

                                                (Integer.parseInt(matchFactsModel
                                                        .getMatchStats()
                                                        .getSetStats()[set]
                                                        .getPlayerStats()[player]
                                                        .getStats()[10]) + Integer
                                                        .parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[otherPlayerIndex]
                                                                .getStats()[10])),

                                                calculatePercent(
                                                        Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[10]),
                                                        Integer.parseInt(matchFactsModel
                                                                .getMatchStats()
                                                                .getSetStats()[set]
                                                                .getPlayerStats()[player]
                                                                .getStats()[10])
                                                                + Integer
                                                                .parseInt(matchFactsModel
                                                                        .getMatchStats()
                                                                        .getSetStats()[set]
                                                                        .getPlayerStats()[otherPlayerIndex]
                                                                        .getStats()[10])));
                            }
                        }
                    }
                }
            }
        }

        // Sums every existing set into slot 0 for each item and player, using the same existence
        // test as the per-set pass, so no null string is ever parsed. Item 0 of slot 0, written in
        // the first pass, is left alone.
        for (int item = 1; item < 15; item++) {
            for (int player = 0; player < 2; player++) {
                int statisticTotal = 0;
                int denominatorTotal = 0;
                for (int set = 1; set < 6; set++) {
                    if (matchFactsModel.getMatchStats().getExists()
                            && matchFactsModel.getMatchStats().getSetStats()[set]
                            .getExists()
                            && matchFactsModel.getMatchStats().getSetStats()[set]
                            .getPlayerStats()[player].getExists()) {
                        // Items 1, 2, 7 and 11 are plain integer strings, so they are summed
                        // directly. Example: 3 aces in set 1 and 2 in set 2 total "5".
                        if (item == 1 || item == 2 || item == 7 || item == 11) {
                            statisticTotal += Integer
                                    .parseInt(statistics[set][player][item]);
                        }
                        if (item == 3) {
                            // Item 3 is only a percentage string per set, so the raw counters 3
                            // and 5 are summed instead, skipping sets whose counter 5 is zero.
                            // Example: 18/30 and 12/20 total 30/50, giving 60%.
                            if (Integer.parseInt(matchFactsModel.getMatchStats()
                                    .getSetStats()[set].getPlayerStats()[player]
                                    .getStats()[5]) != 0) {
                                statisticTotal += Integer
                                        .parseInt(matchFactsModel
                                                .getMatchStats()
                                                .getSetStats()[set]
                                                .getPlayerStats()[player]
                                                .getStats()[3]);
                                denominatorTotal += Integer
                                        .parseInt(matchFactsModel
                                                .getMatchStats()
                                                .getSetStats()[set]
                                                .getPlayerStats()[player]
                                                .getStats()[5]);
                            }
                        }
                        if (item == 4 || item == 5 || item == 6 || item == 8
                                || item == 9 || item == 10 || item == 12
                                || item == 13 || item == 14) {
                            // Ratio items are parsed back from "won/total (pct%)": the text before
                            // the first space is split on "/". The "0/0 (0%)" strings written for
                            // empty sets add 0 to both sums, so they have to keep that prefix.
                            // Example: "3/5 (60%)" and "1/2 (50%)" total 4/7.
                            String[] textVal = statistics[set][player][item]
                                    .split(" ");
                            String[] textVal2 = textVal[0].split("/");
                            statisticTotal += Integer.parseInt(textVal2[0]);
                            denominatorTotal += Integer.parseInt(textVal2[1]);
                        }
                    }
                }
                if (item == 1 || item == 2 || item == 7 || item == 11) {
                    statistics[0][player][item] = String.format("%d",
                            statisticTotal);
                }
                if (item == 3) {
                    // When no set had serve counts both sums are 0; 0.0/0.0 is NaN and Math.round
                    // turns NaN into 0, so the total reads "0%".
                    statistics[0][player][item] = String.format("%d%%",
                            calculatePercent(statisticTotal, denominatorTotal));
                }
                if (item == 4 || item == 5 || item == 6 || item == 8
                        || item == 9 || item == 10 || item == 12 || item == 13
                        || item == 14) {
                    // Example: totals 4 and 7 give "4/7 (57%)", since 57.14 rounds down; 0 and 0
                    // give "0/0 (0%)" through the NaN rounding described above.
                    statistics[0][player][item] = String.format("%d/%d (%d%%)",
                            statisticTotal, denominatorTotal, calculatePercent(
                                    statisticTotal, denominatorTotal));
                }
            }
        }
        // Button visibility and the table redraw are posted to the UI thread only after the whole
        // array is built, so the table never shows a half-filled array.
        runOnUiThread(new PopulateButtons());
    }

    /**
     * Rounds with Math.round, so a half rounds up. Example: 2 and 3 give 66.67, which returns 67.
     * Callers that need a safe result check the denominator themselves before calling.
     */
    private int calculatePercent(int n, int d) {
        return (int) Math.round((((double) n / (double) d) * 100.0));
    }

    /**
     * Same rounding for counters held as strings; a non-numeric string makes Integer.parseInt
     * throw NumberFormatException.
     */
    private int calculatePercent(String n, String d) {
        return (int) Math.round((((double) Integer.parseInt(n) / (double) Integer
                .parseInt(d)) * 100.0));
    }

//This will populate the corresponding values for each set
    private void showMatchFacts(int set) {
// this table elements are constant for every match fact
        TextView statView = findViewById(R.id.ServeStatsHeaderAATV);
        // The six header labels always show slot 0 initials, whatever set is selected, since every
        // slot holds the same initials.
        statView.setText(statistics[0][0][0]);
        statView = findViewById(R.id.ServeStatsHeaderBBTV);
        statView.setText(statistics[0][1][0]);
        statView = findViewById(R.id.ReturnStatsHeaderAATV);
        statView.setText(statistics[0][0][0]);
        statView = findViewById(R.id.ReturnStatsHeaderBBTV);
        statView.setText(statistics[0][1][0]);
        statView = findViewById(R.id.PointsStatsHeaderAATV);
        statView.setText(statistics[0][0][0]);
        statView = findViewById(R.id.PointsStatsHeaderBBTV);
        statView.setText(statistics[0][1][0]);
        // Values outside 0 to 5 update only the headers. Entries left null for a missing set are
        // passed to setText as they are.
        if (set >= 0 && set <= 5) {

            statView = findViewById(R.id.AcesTV1);
            statView.setText(statistics[set][0][1]);
            statView = findViewById(R.id.AcesTV2);
            statView.setText(statistics[set][1][1]);
            statView = findViewById(R.id.DoubleFaultsTV1);
            statView.setText(statistics[set][0][2]);
            statView = findViewById(R.id.DoubleFaultsTV2);
            statView.setText(statistics[set][1][2]);
            statView = findViewById(R.id.FstServePercentTV1);
            statView.setText(statistics[set][0][3]);
            statView = findViewById(R.id.FstServePercentTV2);
            statView.setText(statistics[set][1][3]);
            statView = findViewById(R.id.FstServePointsWonTV1);
            statView.setText(statistics[set][0][4]);
            statView = findViewById(R.id.FstServePointsWonTV2);
            statView.setText(statistics[set][1][4]);
            statView = findViewById(R.id.SndServePointsWonTV1);
            statView.setText(statistics[set][0][5]);
            statView = findViewById(R.id.SndServePointsWonTV2);
            statView.setText(statistics[set][1][5]);
            statView = findViewById(R.id.BreakPointsSavedTV1);
            statView.setText(statistics[set][0][6]);
            statView = findViewById(R.id.BreakPointsSavedTV2);
            statView.setText(statistics[set][1][6]);
            statView = findViewById(R.id.ServiceGamesPlayedTV1);
            statView.setText(statistics[set][0][7]);
            statView = findViewById(R.id.ServiceGamesPlayedTV2);
            statView.setText(statistics[set][1][7]);
            statView = findViewById(R.id.FstReturnPointsWonTV1);
            statView.setText(statistics[set][0][8]);
            statView = findViewById(R.id.FstReturnPointsWonTV2);
            statView.setText(statistics[set][1][8]);
            statView = findViewById(R.id.SndReturnPointsWonTV1);
            statView.setText(statistics[set][0][9]);
            statView = findViewById(R.id.SndReturnPointsWonTV2);
            statView.setText(statistics[set][1][9]);
            statView = findViewById(R.id.BreakPointsWonTV1);
            statView.setText(statistics[set][0][10]);
            statView = findViewById(R.id.BreakPointsWonTV2);
            statView.setText(statistics[set][1][10]);
            statView = findViewById(R.id.ReturnGamesPlayedTV1);
            statView.setText(statistics[set][0][11]);
            statView = findViewById(R.id.ReturnGamesPlayedTV2);
            statView.setText(statistics[set][1][11]);
            statView = findViewById(R.id.TotalServicePointsWonTV1);
            statView.setText(statistics[set][0][12]);
            statView = findViewById(R.id.TotalServicePointsWonTV2);
            statView.setText(statistics[set][1][12]);
            statView = findViewById(R.id.TotalReturnPointsWonTV1);
            statView.setText(statistics[set][0][13]);
            statView = findViewById(R.id.TotalReturnPointsWonTV2);
            statView.setText(statistics[set][1][13]);
            statView = findViewById(R.id.TotalPointsWonTV1);
            statView.setText(statistics[set][0][14]);
            statView = findViewById(R.id.TotalPointsWonTV2);
            statView.setText(statistics[set][1][14]);
        }

    }

    /**
     * Hands every touch to the gesture detector and returns whatever it returns, so an event the
     * detector consumes is not passed on to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event))
            return true;
        else
            return false;
    }

    /**
     * Turns a horizontal fling into match navigation through recreateActivity; vertical movement
     * is left for the scroll views.
     */
    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distances are compared with MotionEvent coordinates in pixels and the velocity limit
         * with the detector's velocity in pixels per second.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // A fling drifting more than 250 pixels vertically is treated as a scroll and ignored.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;

            // right to left swipe
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Example: start x 400, end x 200, vertical drift 30, velocity -800 moves 200
                // pixels left, so it goes to the next match.
                recreateActivity(true);
            }
            // left to right swipe
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                recreateActivity(false);
            }
            // Returns true even when neither direction qualified, so any fling with small vertical
            // drift counts as handled.
            return true;
        }
    }

    /**
     * Wraps around: from the last index it returns the first id. Returns null when the list is
     * missing, has fewer than two ids, or does not contain matchId.
     */
    private String getNextMatchId(String matchId) {
        if (this.matchIdList != null && this.matchIdList.size() > 1) {
            int index = this.matchIdList.indexOf(matchId);
            if (index != -1) {
                if ((index + 1) >= this.matchIdList.size()) {
                    return this.matchIdList.get(0);
                }
                return this.matchIdList.get(index + 1);
            }
        }
        return null;
    }

    /**
     * The mirror of getNextMatchId: from index 0 it wraps to the last id, with the same null
     * cases.
     */
    private String getPreviousMatchId(String matchId) {
        if (this.matchIdList != null && this.matchIdList.size() > 1) {
            int index = this.matchIdList.indexOf(matchId);
            if (index != -1) {
                if ((index - 1) < 0) {
                    return this.matchIdList.get(this.matchIdList.size() - 1);
                }
                return this.matchIdList.get(index - 1);
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread after each statistics rebuild: it shows only the buttons whose set
     * exists in the model, slot 0 controlling the whole-match button, and then redraws the table
     * for the currently selected set.
     */
    class PopulateButtons implements Runnable {
        @Override
        public void run() {
            // This will make disappear the unplayed sets
            Button b = (Button) findViewById(R.id.MatchFactsButtonMatch);
            if (matchFactsModel.getMatchStats().getSetStats()[0].getExists()) {
                b.setVisibility(View.VISIBLE);
            } else {
                b.setVisibility(View.GONE);
            }
            b = (Button) findViewById(R.id.MatchFactsButtonSet1);
            if (matchFactsModel.getMatchStats().getSetStats()[1].getExists()) {
                b.setVisibility(View.VISIBLE);
            } else {
                b.setVisibility(View.GONE);
            }
            b = (Button) findViewById(R.id.MatchFactsButtonSet2);
            if (matchFactsModel.getMatchStats().getSetStats()[2].getExists()) {
                b.setVisibility(View.VISIBLE);
            } else {
                b.setVisibility(View.GONE);
            }
            b = (Button) findViewById(R.id.MatchFactsButtonSet3);
            if (matchFactsModel.getMatchStats().getSetStats()[3].getExists()) {
                b.setVisibility(View.VISIBLE);
            } else {
                b.setVisibility(View.GONE);
            }
            b = (Button) findViewById(R.id.MatchFactsButtonSet4);
            if (matchFactsModel.getMatchStats().getSetStats()[4].getExists()) {
                b.setVisibility(View.VISIBLE);
            } else {
                b.setVisibility(View.GONE);
            }
            b = (Button) findViewById(R.id.MatchFactsButtonSet5);
            if (matchFactsModel.getMatchStats().getSetStats()[5].getExists()) {
                b.setVisibility(View.VISIBLE);
            } else {
                b.setVisibility(View.GONE);
            }
            // The selected set is redrawn even if its button was just hidden, so a set that
            // disappears from the feed leaves its entries null in the new array.
            showMatchFacts(currentSet);
        }
    }

    /**
     * The banner callbacks below do nothing; onAdWillResize returns null and
     * shouldInterceptLandingPageOpening returns false for every URL, so this activity adds no
     * handling of its own.
     */
    @Override
    public void onAdDidResize(BannerResizeProperties properties) {

    }

    @Override
    public BannerResizeBehavior onAdWillResize(BannerResizeProperties properties) {
        return null;
    }

    @Override
    public void onCustomMediation() {

    }

    @Override
    public boolean shouldInterceptLandingPageOpening(String landingPageUrl, OpenLandingPageListener.NonModalLandingPageHandlerCallback callback) {
        return false;
    }

    @Override
    public void onAdSuspend() {

    }

    @Override
    public void onAdResume() {

    }

    @Override
    public void onAdLeave() {

    }

    @Override
    public void onAdDefault() {

    }

    @Override
    public void onAdFailure() {

    }

    @Override
    public void onAdSuccess() {

    }
}
