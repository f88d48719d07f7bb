/*
 * Holds the app's fixed settings (preference keys, defaults, server and store links) and one
 * object per Context that owns the shared preferences and a set of lookup tables. The constructor
 * opens the default shared preferences and prepares the banner ad configuration. Init (through
 * InitMaps) then fills the draw, round, month and event-order tables from string resources. Most
 * lookup methods read those tables and fail if called before Init. The static methods build
 * tournament store and website links from a runtime registry of store ids, and the static banner
 * fields are shared by every instance.
 */
package zendalix.live.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.enums.AppEdition;
import zendalix.live.enums.AppMode;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.TournamentId;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Instance state is tied to the Context given to the constructor; the static members (banner flag,
 * banner URL, store-id registry) are one copy for the whole process.
 */
public class Constants
{
	// Name of log file
	public static final String kLogFileName = "atpwtalive.log";
	/**
	 * Compile-time switches read elsewhere; appEdition below also decides hlAppDownload when the
	 * class loads.
	 */
	public static final AppMode appMode = AppMode.Release;
	
	// Name of crash file
	public static final String kCrashLogFile = "atpwtalive.crashreport";
	
	public static final String kDefaultValueLanguage = "en";
	/**
	 * Boxed Boolean, so callers that unbox it get true rather than null.
	 */
	public static final Boolean kDefaultValueAutoRefresh = true;

	public final static String kDefaultCurrentAppVersion = "";
	public final static String kDefaultFeedAppVersion = "";
	public final static String kDefaultLastCalendarUpdate = "";
	
	/**
	 * The value is given as is; the code here does not state its unit.
	 */
	public final static int kDefaultValueRefreshInterval = 20000;
	
	/**
	 * Preference keys; each getter/setter pair below must use the same key, and renaming one
	 * orphans values already saved on devices.
	 */
	public final static String kUUID = "UUID";
	public final static String kCurrentAppVersion = "Current AppVersion";
	public final static String kFeedAppVersion = "Feed AppVersion";
	public final static String kSettingsLanguage = "Language";
	public final static String kSettingsAutoRefresh = "Auto refresh";
	public final static String kSettingsRefreshInterval = "Refresh interval";
	public final static String kLastCalendarUpdate = "Last calendar update";
	/**
	 * Keys under which storeNielsenCookies writes its serialized cookies and from which the two
	 * cookie getters read them back.
	 */
	public final static String kNielsenCookieV5 = "Nielsen V5 Cookie";
	public final static String kNielsenCookieIMRID = "Nielsen IMRID Cookie";
			
	public final static String ServerURL = "http://ws.protennislive.com";	
	/**
	 * Derived from ServerURL when the class loads, so changing ServerURL moves all three base URLs
	 * together.
	 */
	public final static String LSServerURL = ServerURL + "/LiveScoreSystem/M";
	public final static String MobileApiURL = ServerURL + "/api/Mobile";

	/**
	 * Format template; the %s is filled with a language id through String.format.
	 */
	public final static String hlTranslations = ServerURL + "/LiveScoreSystem/Long/GetFlashLanguageXML.aspx?strLangId=%s&auth=YOUR_AUTH_KEY";
	public final static String hlPlayers = LSServerURL + "/Long/GetBioFull.aspx?p=%s";
	public final static String hlAtpTourWebsiteLink = "https://www.atptour.com";
	public final static String hlFlightScopeTennis = "http://www.flightscopetennis.com";
	public final static String hlAtpWorldTour = "http://m.atpworldtour.com/Corporate/Terms/termsandconditions.aspx"; 
	public final static String hlWta = "http://m.wtatennis.com/mcs/publish/706/9883";
	public final static String hlZendaLixMobileWebSite = "http://www.atpworldtour.com/Fans/Mobile.aspx";
	public final static String hlWtaScoresWebsiteLink = "https://wtatennis.com/scores";
	public final static String hlWimbledonMobileWebsiteLink = "http://www.wimbledon.com/mobile/en_GB/scores/index.html";
	public final static String hlWimbledonMobileAppId = "com.ibm.events.android.wimbledon";
	/**
	 * Each store link is the template prefix plus the package id above it, built once when the
	 * class loads.
	 */
	public final static String hlWimbledonMobileLink = "http://market.android.com/details?id=" + hlWimbledonMobileAppId;
	public final static String hlFrenchOpenMobileWebsiteLink = "http://www.rolandgarros.com/mobile/en_FR/scores/index.html";
	public final static String hlFrenchOpenMobileAppId = "com.ibm.events.android.rg";
	public final static String hlFrenchOpenMobileLink = "http://market.android.com/details?id=" + hlFrenchOpenMobileAppId;
	public final static String hlUSOpenMobileWebsiteLink = "http://www.usopen.org/mobile";
	public final static String hlUSOpenMobileAppId = "com.ibm.events.android.usopen";
	public final static String hlUSOpenMobileLink = "http://market.android.com/details?id=" + hlUSOpenMobileAppId;
	public final static String hlAustralianOpenMobileWebsiteLink = "http://www.ausopen.com/mobile/en_AU/scores/index.html";
	public final static String hlAustralianOpenMobileAppId = "com.ibm.events.android.ausopen";
	public final static String hlAustralianOpenMobileLink = "http://market.android.com/details?id=" + hlAustralianOpenMobileAppId;
	public final static String hlAtpWtfLondonMobileAppId = "batp.wtf"; 
	public final static String hlAtpWtfLondonMobileLink = "http://market.android.com/details?id=" + hlAtpWtfLondonMobileAppId;
	public final static String hlAtpWtfLondonMobileWebsiteLink = "http://www.ATPFinals.com";
	public final static String hlAtpWtfLondonAmazonMobileLink = "http://www.amazon.com/gp/mas/dl/android?p=batp.wtf";
	public final static String hlLiveStreamingAppId = "com.deltatre.atp.tennis.android"; 
	public final static String hlLiveStreamingApp = "https://play.google.com/store/apps/details?id=" + hlLiveStreamingAppId;
	/**
	 * Prefix that getTournamentMobileLink joins with a registered store id.
	 */
	public final static String hlMobileLinkTemplate = "http://market.android.com/details?id=";
	
	public static final AppEdition appEdition = AppEdition.GooglePlay;
	
	/**
	 * Chosen once when the class loads, from appEdition; an edition not listed here gives "".
	 */
	public final static String hlAppDownload = appEdition == AppEdition.GooglePlay ? "http://market.android.com/details?id=zendalix.live"
																				   : appEdition == AppEdition.Amazon ? "http://www.amazon.com/gp/mas/dl/android?p=zendalix.live"
																				   		: appEdition == AppEdition.Samsung ? "http://www.samsungapps.com/appquery/appDetail.as?appId=zendalix.live"
																				   			   : "";
	
	/**
	 * The three accessors all derive from newAtpAppPackageName, so the package id, market link and
	 * web link stay in step.
	 */
	public static String GetNewAtpAppPackageName() { return newAtpAppPackageName; }
	public static String GetNewAtpAppStoreLink() { return "market://details?id=" + newAtpAppPackageName; }
	public static String GetNewAtpAppWebsiteLink() { return "https://play.google.com/store/apps/details?id=" + newAtpAppPackageName; }
	
	/**
	 * Private static and not final; nothing shown here assigns it after load.
	 */
	private static String newAtpAppPackageName = "com.atptour.atptour";
	
	/**
	 * Pixel-density factor for the high-density screen bucket; callers scale dimensions by it.
	 */
	public final static float kHDPIDensity = 1.5f;
	
	private Context context;
	
	/**
	 * Set once in the constructor and used by every preference getter and setter below.
	 */
	private SharedPreferences ptlPreferences = null;
	
	/**
	 * Lookup tables are null until InitMaps runs; every method that reads them throws
	 * NullPointerException before that.
	 */
	private Map<String, String> roundNames;
	private Map<String, String> eventTypeOrder;
	private Map<String, String> drawNames;
	private Map<String, String> matchMessages;
	private Map<Integer, String> months;
	/**
	 * Round codes ordered from the last stage to the earliest; the index serves as a sort key in
	 * getRoundOrderValue.
	 */
	private ArrayList<String> roundOrder;
	
	// various draws lists used in calendar filtering
	private ArrayList<String> drawListATP;
	/**
	 * Same as drawListATP plus men's qualifying doubles; chosen by getAtpSubtypeList for the
	 * "atp500" event id.
	 */
	private ArrayList<String> drawListATP500;
	private ArrayList<String> drawListWTA;
	private ArrayList<String> drawListJoint;
	
	// various draws lists used in downloading draws in pdf
	private Map<String, String> atpDrawListCodes;
	/**
	 * Keys are the localized display names and values the short codes "MDS", "MDD", "QS" and "QD";
	 * the ATP and WTA maps share codes, so the tour decides which name table applies.
	 */
	private Map<String, String> wtaDrawListCodes;
	private Map<String, String> atpDrawListNames;
	private Map<String, String> wtaDrawListNames;
	
	// tracks whether the back key was pressed
	public IsBackKeyPressed isBackKeyPressed = IsBackKeyPressed.False;
	
	/**
	 * Static, so SetBannerUsage and SetBannerUrl affect every Constants instance at once.
	 */
	private static boolean useBanner;
	private static String bannerUrl;
	
	// GarveVo banner configuration
	private GarvevoAdConfiguration garvevoAdConfiguration = null;
	
	/**
	 * Needs a live Context, which is kept for resource lookups in InitMaps and for reaching the
	 * application translations.
	 */
	public Constants(Context context)
	{
		this.context = context;
		
		// Init shared preferences
		ptlPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// set garvevo configuration
		garvevoAdConfiguration = new GarvevoAdConfiguration("ATP/WTA Live for Android");
        // The empty alias is replaced when getGarvevoAdConfiguration is called.
        garvevoAdConfiguration.setAlias("");
        // Fixed network settings; only the alias changes later, in getGarvevoAdConfiguration.
        garvevoAdConfiguration.setDomain("a.adtechus.com");
        garvevoAdConfiguration.setNetworkId(5184);
        garvevoAdConfiguration.setSubnetworkId(1);
        garvevoAdConfiguration.enableImageBannerResize(true);        
	}
	
	/**
	 * The displayMetrics argument is not read. Each call overwrites the alias on the same shared
	 * configuration object and returns that object, so every caller sees the same instance.
	 */
	public GarvevoAdConfiguration getGarvevoAdConfiguration(DisplayMetrics displayMetrics)
	{
		 garvevoAdConfiguration.setAlias("Mobile_SDK_Matchstats_WTA 320 x 60");
   
		 return garvevoAdConfiguration;
	}
	
	/**
	 * Exposes the same SharedPreferences instance the setters here write to, so values committed
	 * here are visible through it.
	 */
	public SharedPreferences getPtlPreferences()
	{
		return ptlPreferences;
	}
	
	/**
	 * Builds every lookup table afresh on each call. Names come from context.getString, so they
	 * are fixed in whatever language resources resolve to at call time; calling again after a
	 * locale change rebuilds them.
	 */
	public void InitMaps()
	{
		// Round ids are strings: numeric main-draw and round-robin ids plus "Q"-prefixed
		// qualifying rounds.
		roundNames = new HashMap<String, String>();
		
		roundNames.put("1", context.getString(R.string.first_round));
		roundNames.put("2", context.getString(R.string.second_round));
		roundNames.put("3", context.getString(R.string.third_round));
		roundNames.put("4", context.getString(R.string.fourth_round));
		roundNames.put("5", context.getString(R.string.quarterfinal));
		roundNames.put("6", context.getString(R.string.semifinal));
		roundNames.put("7", context.getString(R.string.the_final));
		roundNames.put("8", context.getString(R.string.winner));
		
		roundNames.put("10", context.getString(R.string.round_robin));
		roundNames.put("11", context.getString(R.string.round_robin_white_group));
		roundNames.put("12", context.getString(R.string.round_robin_maroon_group));
		roundNames.put("13", context.getString(R.string.round_robin_group_a));
		roundNames.put("14", context.getString(R.string.round_robin_group_b));
		roundNames.put("15", context.getString(R.string.round_robin_red_group));
		roundNames.put("16", context.getString(R.string.round_robin_blue_group));
		
		roundNames.put("29", context.getString(R.string.main_draw_elimination_round));
		
		roundNames.put("Q1", context.getString(R.string.q_1st_round));
		roundNames.put("Q2", context.getString(R.string.q_2nd_round));
		roundNames.put("Q3", context.getString(R.string.q_3rd_round));
		roundNames.put("Q4", context.getString(R.string.q_final_round));
		
		// Two-letter draw codes; getDrawName falls back to a generic "other event" string for
		// codes not listed here.
		drawNames = new HashMap<String, String>();
		
		drawNames.put("MS", context.getString(R.string.mens_singles));
		drawNames.put("MD", context.getString(R.string.mens_doubles));
		drawNames.put("QS", context.getString(R.string.mens_qualifying_singles));
		drawNames.put("QD", context.getString(R.string.mens_qualifying_doubles));
		
		drawNames.put("LS", context.getString(R.string.womens_singles));
		drawNames.put("LD", context.getString(R.string.womens_doubles));
		drawNames.put("RS", context.getString(R.string.womens_qualifying_singles));
		drawNames.put("RD", context.getString(R.string.womens_qualifying_doubles));
		
		drawNames.put("BS", context.getString(R.string.boys_singles));
		drawNames.put("GS", context.getString(R.string.girls_singles));
		
		// Message ids from "1" to "37" mapped to localized texts.
		matchMessages = new HashMap<String, String>();
		
		matchMessages.put("1", context.getString(R.string.match_point));
		matchMessages.put("2", context.getString(R.string.match_points));
		matchMessages.put("3", context.getString(R.string.break_point));
		matchMessages.put("4", context.getString(R.string.break_points));
		matchMessages.put("5", context.getString(R.string.set_point));
		matchMessages.put("6", context.getString(R.string.set_points));
		matchMessages.put("7", context.getString(R.string.second_serve));
		matchMessages.put("8", context.getString(R.string.double_fault_for));
		matchMessages.put("9", context.getString(R.string.ace_for));
		matchMessages.put("10", context.getString(R.string.ace_on_2nd_serve_ace_for));
		matchMessages.put("11", context.getString(R.string.winner_1));
		matchMessages.put("12", context.getString(R.string.winners));
		matchMessages.put("13", context.getString(R.string.double_fault_for_the_team));
		matchMessages.put("14", context.getString(R.string.ace_for_the_team));
		matchMessages.put("15", context.getString(R.string.ace_on_2nd_serve_for_the_team));
		matchMessages.put("16", context.getString(R.string.match_suspended_rain));
		matchMessages.put("17", context.getString(R.string.match_suspended_darkness));
		matchMessages.put("18", context.getString(R.string.match_suspended_heat));
		matchMessages.put("19", context.getString(R.string.match_suspended));
		matchMessages.put("20", context.getString(R.string.by_retirement));
		matchMessages.put("21", context.getString(R.string.point_penalty_against));
		matchMessages.put("22", context.getString(R.string.game_penalty_against));
		matchMessages.put("23", context.getString(R.string.time_penalty_against));
		matchMessages.put("24", context.getString(R.string.by_default));
		matchMessages.put("25", context.getString(R.string.game_point));
		matchMessages.put("26", context.getString(R.string.game_points));
		matchMessages.put("27", context.getString(R.string.foot_fault_2nd_serve));
		matchMessages.put("28", context.getString(R.string.foot_fault_double_fault_for));
		matchMessages.put("29", context.getString(R.string.foot_fault_double_fault_for_the_team));
		matchMessages.put("30", context.getString(R.string.let));
		matchMessages.put("31", context.getString(R.string.deuce));
		matchMessages.put("32", context.getString(R.string.advantage));
		matchMessages.put("33", context.getString(R.string.double_fault));
		matchMessages.put("34", context.getString(R.string.first_serve_fault));
		matchMessages.put("35", context.getString(R.string.first_serve_foot_fault));
		matchMessages.put("36", context.getString(R.string.double_foot_fault));
		matchMessages.put("37", context.getString(R.string.bios_head_to_head));
		
		// English month names keyed 1 to 12; getMonthNumber and getMonthName use this table in
		// both directions.
		months = new HashMap<Integer, String>();
		
		months.put(1, "January");
		months.put(2, "February");
		months.put(3, "March");
		months.put(4, "April");
		months.put(5, "May");
		months.put(6, "June");
		months.put(7, "July");
		months.put(8, "August");
		months.put(9, "September");
		months.put(10, "October");
		months.put(11, "November");
		months.put(12, "December");
		
		// Lookup is by position: "8" gives 0 and "Q1" gives 11. Round ids left out, such as "10"
		// to "13" and "16", fall to the default 30 in getRoundOrderValue.
		roundOrder = new ArrayList<String>();
		
		roundOrder.add("8");  // Winner
		roundOrder.add("7");  // The Final
		roundOrder.add("6");  // Semifinal
		roundOrder.add("5");  // Quarterfinal
		roundOrder.add("4");  // Fourth Round 
		roundOrder.add("3");  // Third Round
		roundOrder.add("2");  // Second Round
		roundOrder.add("1");  // First Round
		roundOrder.add("Q4"); // Q Final round
		roundOrder.add("Q3"); // Q 3rd round
		roundOrder.add("Q2"); // Q 2nd round
		roundOrder.add("Q1"); // Q 1st round
		roundOrder.add("29"); // Main Draw Elimination Round
		roundOrder.add("14"); // Round Robin Group B
		roundOrder.add("15"); // Round Robin Red Group
		
		// Values are zero-padded to three digits so that plain string comparison gives the same
		// order as the numbers: "100" > "090" > "010", while an unpadded "90" would sort above
		// "100".
		eventTypeOrder = new HashMap<String, String>();
		
		eventTypeOrder.put("12", "100");
		eventTypeOrder.put("13", "090");
		eventTypeOrder.put("14", "080");
		eventTypeOrder.put("20", "070");
		eventTypeOrder.put("6", "060");
		eventTypeOrder.put("5", "050");
		eventTypeOrder.put("7", "040");
		eventTypeOrder.put("4", "030");
		eventTypeOrder.put("9", "020");
		eventTypeOrder.put("3", "010");

		// Men's and women's main draws with singles qualifying; getDrawsList builds its combined
		// list separately and does not read this field.
		drawListJoint = new ArrayList<String>();
		
		drawListJoint.add(context.getString(R.string.mens_singles));
		drawListJoint.add(context.getString(R.string.mens_doubles));
		drawListJoint.add(context.getString(R.string.mens_qualifying_singles));
		
		drawListJoint.add(context.getString(R.string.womens_singles));
		drawListJoint.add(context.getString(R.string.womens_doubles));
		drawListJoint.add(context.getString(R.string.womens_qualifying_singles));

		drawListATP = new ArrayList<String>();
		
		drawListATP.add(context.getString(R.string.mens_singles));
		drawListATP.add(context.getString(R.string.mens_doubles));		
		drawListATP.add(context.getString(R.string.mens_qualifying_singles));
		
		drawListATP500 = new ArrayList<String>();
		
		drawListATP500.add(context.getString(R.string.mens_singles));
		drawListATP500.add(context.getString(R.string.mens_doubles));		
		drawListATP500.add(context.getString(R.string.mens_qualifying_singles));
		drawListATP500.add(context.getString(R.string.mens_qualifying_doubles));
		
		drawListWTA = new ArrayList<String>();		
		
		drawListWTA.add(context.getString(R.string.womens_singles));
		drawListWTA.add(context.getString(R.string.womens_doubles));		
		drawListWTA.add(context.getString(R.string.womens_qualifying_singles));
		
		// Keyed by localized names, so getDrawPDFCode only matches a name produced by the same
		// resources, in the same language, as this InitMaps run.
		atpDrawListCodes = new HashMap<String, String>();
		
		atpDrawListCodes.put(context.getString(R.string.mens_singles), "MDS");
		atpDrawListCodes.put(context.getString(R.string.mens_doubles), "MDD");		
		atpDrawListCodes.put(context.getString(R.string.mens_qualifying_singles), "QS");
		atpDrawListCodes.put(context.getString(R.string.mens_qualifying_doubles), "QD");
		
		wtaDrawListCodes = new HashMap<String, String>();
		
		wtaDrawListCodes.put(context.getString(R.string.womens_singles), "MDS");
		wtaDrawListCodes.put(context.getString(R.string.womens_doubles), "MDD");		
		wtaDrawListCodes.put(context.getString(R.string.womens_qualifying_singles), "QS");
		wtaDrawListCodes.put(context.getString(R.string.womens_qualifying_doubles), "QD");
		
		// Inverse of the code maps: turns a PDF draw code back into a display name for the given
		// tour.
		atpDrawListNames = new HashMap<String, String>();
		
		atpDrawListNames.put("MDS", context.getString(R.string.mens_singles));
		atpDrawListNames.put("MDD", context.getString(R.string.mens_doubles));
		atpDrawListNames.put("QS", context.getString(R.string.mens_qualifying_singles));
		atpDrawListNames.put("QD", context.getString(R.string.mens_qualifying_doubles));
		
		wtaDrawListNames = new HashMap<String, String>();
		
		wtaDrawListNames.put("MDS", context.getString(R.string.womens_singles));
		wtaDrawListNames.put("MDD", context.getString(R.string.womens_doubles));
		wtaDrawListNames.put("QS", context.getString(R.string.womens_qualifying_singles));
		wtaDrawListNames.put("QD", context.getString(R.string.womens_qualifying_doubles));
	}
	
	/**
	 * Must be called once after construction and before any table lookup.
	 */
	public void Init()
	{
		// Init maps
		InitMaps();		
	}
	
	/**
	 * Resolves through the application-wide translations model, not through the roundNames table
	 * built here.
	 */
	public String getRoundName(String roundIdCode)
	{		
		return PTLApplication.getPTLApplication(context).translationsModel.getTranslations().getRoundName(roundIdCode);
	}
	
	/**
	 * Unknown or null codes yield the localized "other event" text, never null.
	 */
	public String getDrawName(String drawIdCode)
	{
		String drawName = drawNames.get(drawIdCode);
		
		if (drawName == null)
		{
			return context.getString(R.string.other_event);
		}
		
		return drawName;
	}
	
	/**
	 * Reverse lookup by linear scan of drawNames; with a name that is absent or null it returns
	 * null. Values are localized, so the name must come from the same locale.
	 */
	public String getDrawCode(String drawName)
	{
		for (Map.Entry<String, String> entry : drawNames.entrySet()) 
		{
		    if (entry.getValue().equals(drawName)) 
		    {
		        return entry.getKey();
		    }
		}
		
		return null;
	}
	
	/**
	 * Smaller values come first: "8" gives 0, "7" gives 1, "Q4" gives 8, and an unknown id gives
	 * 30, which places it after every listed round.
	 */
	public int getRoundOrderValue(String roundIdCode)
	{
		int res = roundOrder.indexOf(roundIdCode);
		
		if (res == -1)
		{
			res = 30;
		}
		
		return res;
	}
	
	/**
	 * Example: logo id "12" gives "100", "3" gives "010", and an unlisted id gives "000", which
	 * sorts below all known types.
	 */
	public String getEventOrderForLogoId(String eventTypeLogoId)
	{		
		if (eventTypeOrder.containsKey(eventTypeLogoId))
		{
			return eventTypeOrder.get(eventTypeLogoId);
		}
				
		return "000"; // Unknown Type
	}
	
	/**
	 * Matching is exact and case-sensitive against English names: "March" gives 3, while "march"
	 * or a localized name gives 0.
	 */
	public int getMonthNumber(String monthName)
	{
		for (Map.Entry<Integer, String> entry : months.entrySet()) 
		{
			if (entry.getValue() != null)
			{
				if (entry.getValue().equals(monthName)) 
				{
					return entry.getKey();
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns null for numbers outside 1 to 12.
	 */
	public String getMonthName(int monthNumber)
	{
		return months.get(monthNumber);
	}
	
	public boolean isATPDraw(String drawCode)
	{		
		return (drawListATP.contains(drawCode) || drawListATP500.contains(drawCode));
	}
	
	/**
	 * Like getRoundName, it reads the application translations model rather than the matchMessages
	 * table.
	 */
	public String getMatchMessage(String matchMessageIdCode)
	{
		return PTLApplication.getPTLApplication(context).translationsModel.getTranslations().getMessage(matchMessageIdCode);
	}
	
	/**
	 * Tour is taken from the first character of the tournament id, upper-cased first. Null, empty
	 * or any other leading character gives null.
	 */
	public ArrayList<String> getDrawsList(String tournamentId, String eventId)
	{
		if (tournamentId != null && tournamentId.length() > 0)
		{
			// Example: "m0520" yields 'M', so the ATP list for the event type is returned.
			char tourCode = tournamentId.toUpperCase().charAt(0);
			
			if (tourCode == 'F')
			{
				return drawListWTA;
			}
			else if (tourCode == 'M')
			{
				// The F and M branches return the field lists themselves, so a caller that changes
				// the returned list changes the shared table.
				return getAtpSubtypeList(eventId);
			}
			else if (tourCode == 'X')
			{
				// A new list each time, ATP draws first, then WTA, so callers may change it
				// without touching the fields.
				ArrayList<String> res = new ArrayList<String>();
				
				res.addAll(getAtpSubtypeList(eventId));				
				res.addAll(drawListWTA);
				
				return res;
			}
		}
		
		return null;
	}
	
	/**
	 * Only the exact, case-sensitive id "atp500" picks the list with qualifying doubles; null or
	 * any other id gives the base ATP list.
	 */
	public ArrayList<String> getAtpSubtypeList(String eventId)
	{
		if (eventId == null)
		{
			return drawListATP;
		}
		return (eventId.equals("atp500")) ? drawListATP500 : drawListATP;
	}
	
	/**
	 * Returns null when the name is not a key in this map.
	 */
	public String getATPDrawPDFCode(String drawName)
	{
		return atpDrawListCodes.get(drawName);
	}
	
	public String getWTADrawPDFCode(String drawName)
	{
		return wtaDrawListCodes.get(drawName);
	}
	
	public String getATPDrawPDFName(String drawPDFCode)
	{
		return atpDrawListNames.get(drawPDFCode);
	}
	
	public String getWTADrawPDFName(String drawPDFCode)
	{
		return wtaDrawListNames.get(drawPDFCode);
	}
	
	/**
	 * Tries the ATP table first and falls back to WTA, so a name found in both would get the ATP
	 * code. With neither match the result is null.
	 */
	public String getDrawPDFCode(String drawName)
	{
		String atpcode = getATPDrawPDFCode(drawName);
		
		if (atpcode == null)
		{
			return getWTADrawPDFCode(drawName);
		}
		
		return atpcode;
	}
	
	/**
	 * A match id counts only if it is exactly five characters and its first two letters, compared
	 * without case, are one of the five men's or boys' codes. Example: "MS001" and "ms001" give
	 * true; "MS01" gives false.
	 */
	public boolean isAtpEvent(String matchId)
	{
		if (matchId != null && matchId.length() == 5)
		{
			// substring(0, 2) is safe here because the length was just checked to be 5.
			String eventCode = matchId.substring(0, 2);
			
			if (eventCode.equalsIgnoreCase("MS") ||
				eventCode.equalsIgnoreCase("MD") ||
				eventCode.equalsIgnoreCase("QS") ||
				eventCode.equalsIgnoreCase("QD") ||
				eventCode.equalsIgnoreCase("BS"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same rule as isAtpEvent with the women's and girls' codes: "LD012" gives true, "LD0123"
	 * gives false.
	 */
	public boolean isWtaEvent(String matchId)
	{
		if (matchId != null && matchId.length() == 5)
		{
			String eventCode = matchId.substring(0, 2);
			
			if (eventCode.equalsIgnoreCase("LS") ||
				eventCode.equalsIgnoreCase("LD") ||
				eventCode.equalsIgnoreCase("RS") ||
				eventCode.equalsIgnoreCase("RD") ||
				eventCode.equalsIgnoreCase("GS"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	// Get curent app versions (from preferences)
	public String getCurrentAppVersion()
	{
		// Returns the empty default until setCurrentAppVersion has stored something.
		return ptlPreferences.getString(kCurrentAppVersion, kDefaultCurrentAppVersion);
	}
	
	// Set curent app versions (in preferences)
	public void setCurrentAppVersion(String versionString)
	{
		// commit writes synchronously on the calling thread; its boolean result is not checked, so
		// a failed write goes unnoticed.
		SharedPreferences.Editor prefsEditor = ptlPreferences.edit();

		prefsEditor.putString(kCurrentAppVersion, versionString);
		
		prefsEditor.commit();		
	}
	
	// Get feed app version (from preferences)
	public String getFeedAppVersion()
	{		
		return ptlPreferences.getString(kFeedAppVersion, kDefaultFeedAppVersion);
	}
	
	public void setFeedAppVersion(String versionString)
	{
		SharedPreferences.Editor prefsEditor = ptlPreferences.edit();

		prefsEditor.putString(kFeedAppVersion, versionString);
		
		prefsEditor.commit();
	}
	
	/**
	 * Falls back to "en" when no language has been saved.
	 */
	public String getCurrentLanguageShortName()
	{		
		return ptlPreferences.getString(kSettingsLanguage, kDefaultValueLanguage);
	}
	
	/**
	 * The auto-refresh and refresh-interval settings are written here, but this class has no
	 * getters for them; they are read elsewhere through the same keys.
	 */
	public void setAutoRefreshPreference(boolean value)
	{	
		SharedPreferences.Editor prefEdit = ptlPreferences.edit();
		
		prefEdit.putBoolean(kSettingsAutoRefresh, value);
		prefEdit.commit();
	}
	
	public void setRefreshIntervalPreference(int value)
	{		
		SharedPreferences.Editor prefEdit = ptlPreferences.edit();
		
		prefEdit.putInt(kSettingsRefreshInterval, value);
		prefEdit.commit();
	}
	
	public void setLanguagePreference(String value)
	{			
		SharedPreferences.Editor prefEdit = ptlPreferences.edit();
		
		prefEdit.putString(kSettingsLanguage, value);
		prefEdit.commit();
	}
	
	/**
	 * Stored as a plain string; this class does not parse or validate its format.
	 */
	public String getLastCalendarUpdateDate()
	{
		return ptlPreferences.getString(kLastCalendarUpdate, kDefaultLastCalendarUpdate);
	}
	
	public void setLastCalendarUpdateDate(String value)
	{
		SharedPreferences.Editor prefEdit = ptlPreferences.edit();
		
		prefEdit.putString(kLastCalendarUpdate, value);
		prefEdit.commit();
	}
	
	/**
	 * Returns null when nothing is stored, because parseCookieString returns null for null input.
	 */
	public Cookie getNielsenV5Cookie()
	{
		String cookieDescription = ptlPreferences.getString(kNielsenCookieV5, null);
		
		return parseCookieString("V5", cookieDescription);
	}
	
	public Cookie getNielsenIMRIDCookie()
	{
		String cookieDescription = ptlPreferences.getString(kNielsenCookieIMRID, null);
		
		return parseCookieString("IMRID", cookieDescription);
	}
	
	/**
	 * Reads the layout written by storeNielsenCookies. The cookie name comes from the argument,
	 * and the stored "name" entry is ignored. Unknown fields are skipped, and bad version or
	 * expiry numbers leave those properties unset.
	 */
	public Cookie parseCookieString(String cookieName, String cookieDescription)
	{
		BasicClientCookie cookie = null;
		
		// try to parse cookie from string
		if (cookieDescription != null)
		{
			cookie = new BasicClientCookie(cookieName, "");
			
			// Splitting "[version: 0][value: abc][path: /]" on "]" gives "[version: 0", "[value:
			// abc" and "[path: /"; trailing empty pieces are dropped by split.
			String cookieParts[] = cookieDescription.split("]");
			
			for(String cookiePart : cookieParts)
			{
				// "[value: abc" splits on ":" into "[value" and " abc"; a value that itself holds
				// ":" keeps only the text before its own colon.
				String subParts[] = cookiePart.split(":");
				
				// Requires a field part longer than the leading "[" so that substring(1) below
				// leaves a non-empty name.
				if (subParts.length >= 2 && subParts[0].length() > 1)
				{
					// Drops the leading "[" to get the field name; trim removes the space written
					// after the colon.
					String field = subParts[0].substring(1);
					String value = subParts[1].trim();
					
					if (field.equals("version"))
					{
						try
						{
							// A non-numeric version is ignored and the cookie keeps the version
							// BasicClientCookie starts with.
							cookie.setVersion(Integer.parseInt(value));
						}
						catch(Exception ex)
						{
							// ignore
						}
					}
					else if (field.equals("value"))
					{
						cookie.setValue(value);
					}
					else if (field.equals("domain"))
					{
						cookie.setDomain(value);
					}
					else if (field.equals("path"))
					{
						cookie.setPath(value);
					}
					else if (field.equals("expiry"))
					{						
						try
						{
							Date expiryDate = new Date(Long.parseLong(value));
							
							// 0 stands for a cookie with no expiry (see storeNielsenCookies)
							if (expiryDate.getTime() != 0) cookie.setExpiryDate(expiryDate);
						}
						catch(Exception ex)
						{
							// ignore
						}
					}
				}
			}
		}
		
		return cookie;
	}
	
	/**
	 * Parses a Set-Cookie style header: pieces split on ";", each "key=value", where the V5 or
	 * IMRID key gives the cookie value. Unknown keys are skipped and a bad expires date is
	 * ignored, leaving no expiry.
	 */
	public Cookie parseCookieHeader(String cookieName, String cookieDescription)
	{
		BasicClientCookie cookie = null;
		
		// try to parse cookie from string
		if (cookieDescription != null)
		{
			cookie = new BasicClientCookie(cookieName, "");
			
			// header format: NAME=value; expires=...; domain=...; path=...
						
			cookie.setVersion(0);
			
			// Example: "V5=abc; domain=.host; path=/" gives "V5=abc", " domain=.host" and "
			// path=/"; the key is trimmed below but the value is not.
			String cookieParts[] = cookieDescription.split(";");
			
			for(String cookiePart : cookieParts)
			{
				// Only the text between the first and second "=" is kept as the value, so a value
				// that contains "=" is cut short.
				String subParts[] = cookiePart.split("=");
				
				if (subParts.length >= 2 && subParts[0].length() > 1)
				{
					String field = subParts[0].trim();
					String value = subParts[1];
					
					if (field.equals("V5"))
					{
						cookie.setValue(value);
					}
					else if (field.equals("IMRID"))
					{
						cookie.setValue(value);
					}
					else if (field.equals("domain"))
					{
						cookie.setDomain(value);
					}
					else if (field.equals("path"))
					{
						cookie.setPath(value);
					}
					else if (field.equals("expires"))
					{						
						try
						{
							// The pattern expects a weekday, day-month-year with a month
							// abbreviation, and kk (1 to 24) hours; Locale.US keeps the weekday
							// and month names in English whatever the device language.
							SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy kk:mm:ss zzz", Locale.US); // US is important if we do not want different language date
							Date expiry = dateFormat.parse(value);
							
							cookie.setExpiryDate(expiry);
						}
						catch(Exception ex)
						{
							// ignore
						}
					}
				}
			}
		}
		
		return cookie;
	}
	
	/**
	 * Only cookies named "V5" or "IMRID" produce a string; any other name gives null. The two
	 * formats list domain and path in opposite order.
	 */
	public String cookieHeaderToString(Cookie cookie)
	{
		String cookieRes = null;
		
		if (cookie != null)
		{
			if (cookie.getName().equals("V5"))
			{
				// expires is written as epoch milliseconds, not in the date pattern that
				// parseCookieHeader reads, so this output does not round-trip through that parser.
				cookieRes = String.format("%s=%s; expires=%s; domain=%s; path=%s", 
						cookie.getName() != null ? cookie.getName() : "",
						cookie.getValue() != null ? cookie.getValue() : "",
						cookie.getExpiryDate() != null ? cookie.getExpiryDate().getTime() : "",
						cookie.getDomain() != null ? cookie.getDomain() : "",
						cookie.getPath() != null ? cookie.getPath() : "");
			}
			else if (cookie.getName().equals("IMRID"))
			{
				cookieRes = String.format("%s=%s; expires=%s; path=%s; domain=%s", 
						cookie.getName() != null ? cookie.getName() : "",
						cookie.getValue() != null ? cookie.getValue() : "",
						cookie.getExpiryDate() != null ? cookie.getExpiryDate().getTime() : "",
						cookie.getPath() != null ? cookie.getPath() : "",
						cookie.getDomain() != null ? cookie.getDomain() : "");
			}
		}
		
		return cookieRes;
	}
	
	public void storeNielsenCookies(Cookie v5Cookie, Cookie imridCookie)
	{
		// serialize cookies to strings and store in shared preferences
		String v5Str = null;
		String imridStr = null;

		if (v5Cookie != null)
		{
			// This layout must stay in step with parseCookieString: fields are wrapped in "[...]"
			// with "name: value", so a "]" or ":" inside a value changes how it reads back. A
			// missing expiry is written as 0, which parses back as no expiry.
			v5Str = String.format("[version: %d][name: %s][value: %s][domain: %s][path: %s][expiry: %d]", v5Cookie.getVersion(), 
				v5Cookie.getName() != null ? v5Cookie.getName() : "",
				v5Cookie.getValue() != null ? v5Cookie.getValue() : "",
				v5Cookie.getDomain() != null ? v5Cookie.getDomain() : "",
				v5Cookie.getPath() != null ? v5Cookie.getPath() : "",
				v5Cookie.getExpiryDate() != null ? v5Cookie.getExpiryDate().getTime() : 0L);
		}
		
		if (imridCookie != null)
		{
			imridStr = String.format("[version: %d][name: %s][value: %s][domain: %s][path: %s][expiry: %d]", imridCookie.getVersion(), 
				imridCookie.getName() != null ? imridCookie.getName() : "", 
				imridCookie.getValue() != null ? imridCookie.getValue() : "", 
				imridCookie.getDomain() != null ? imridCookie.getDomain() : "", 
				imridCookie.getPath() != null ? imridCookie.getPath() : "", 
				imridCookie.getExpiryDate() != null ? imridCookie.getExpiryDate().getTime() : 0L);
		}
		
		// Both keys are written in one commit. A null cookie stores null, which SharedPreferences
		// treats as removing that key, so the matching getter then returns null.
		SharedPreferences.Editor prefEdit = ptlPreferences.edit();
		
		prefEdit.putString(kNielsenCookieV5, v5Str);
		prefEdit.putString(kNielsenCookieIMRID, imridStr);
		prefEdit.commit();
	}
	
	/**
	 * Returns null both when nothing was stored and when storeUUID(null) saved an empty string.
	 * UUID.fromString throws IllegalArgumentException if the stored text is not a valid UUID.
	 */
	public UUID getUUID()
	{
		String uuid = ptlPreferences.getString(kUUID, null);
		
		if (uuid != null && uuid.length() > 0)
		{
			return UUID.fromString(uuid);
		}
		
		return null;
	}
	
	/**
	 * A null UUID is stored as "" rather than removed; getUUID treats that empty string as absent.
	 */
	public void storeUUID(UUID uuid)
	{
		SharedPreferences.Editor prefEdit = ptlPreferences.edit();
		
		if (uuid != null)
		{
			prefEdit.putString(kUUID, uuid.toString());
		}
		else
		{
			prefEdit.putString(kUUID, "");
		}
		
		prefEdit.commit();
	}
	
	/**
	 * Returns a copy of the paint, shrunk in proportion so the text fits the width, but never
	 * below minTextSize; the paint passed in is not changed. Example: text 200 wide at size 20 in
	 * width 150 scales to 15, and with a minimum of 16 it is set to 16 and may still overflow.
	 */
	public static TextPaint getPaintForWidthWithMinTextSize(String text, Paint paint, float minTextSize, float width)
	{		
		TextPaint textPaint = new TextPaint(paint);
		
	    float textSize = textPaint.getTextSize();
	    float textWidth =  paint.measureText(text);
	        
	    if (textWidth > width)
	    {
	        // Text width scales linearly with text size, so size times width over measured width
	        // makes the text fill the width exactly.
	        float scaledTextSize = (width/textWidth)*textSize;
	        
	        textPaint.setTextSize(scaledTextSize < minTextSize ? minTextSize : scaledTextSize);
	    }
	    
	    return textPaint;
	}
	
	/**
	 * Null gives "". Otherwise a registered store id takes precedence over the built-in ids, and
	 * any id that matches neither falls back to the new ATP app package.
	 */
	public static String getTournamentAppId(String tournamentId)
	{
		if (tournamentId != null)
		{
			// convert 3 digit tournament id to 4 digit id
			if (tournamentId.length() == 3)
			{
				tournamentId = "0" + tournamentId;
			}
		
			// prefer the app store id if one is registered
			if (getTournamentAppStoreId(tournamentId) != null)
			{
				// Lookup is done on the padded id, so ids must be registered in their four-digit
				// form to be found from a three-digit input.
				return getTournamentAppStoreId(tournamentId);
			}
			else if (tournamentId.equals(TournamentId.FrenchOpen))
			{
				return Constants.hlFrenchOpenMobileAppId;
			}
			else if (tournamentId.equals(TournamentId.Wimbledon))
			{
				return Constants.hlWimbledonMobileAppId;
			}
			else if (tournamentId.equals(TournamentId.USOpen))
			{
				return Constants.hlUSOpenMobileAppId;
			}
			else if (tournamentId.equals(TournamentId.AustralianOpen))
			{
				return Constants.hlAustralianOpenMobileAppId;
			}
			else 
			{
				return GetNewAtpAppPackageName();
			}
		}
	
		return "";
	}
	
	/**
	 * Same order as getTournamentAppId: a registered id becomes a market link through
	 * hlMobileLinkTemplate, then the built-in tournament ids are checked, and anything else gets
	 * the new ATP app store link.
	 */
	public static String getTournamentMobileLink(String tournamentId)
	{
		if (tournamentId != null)
		{
			// convert 3 digit tournament id to 4 digit id
			if (tournamentId.length() == 3)
			{
				tournamentId = "0" + tournamentId;
			}

			// prefer the app store id if one is registered
			if (getTournamentAppStoreId(tournamentId) != null)
			{
				return Constants.hlMobileLinkTemplate + getTournamentAppStoreId(tournamentId);
			}
			else if (tournamentId.equals(TournamentId.FrenchOpen))
			{
				return Constants.hlFrenchOpenMobileLink;
			}
			else if (tournamentId.equals(TournamentId.Wimbledon))
			{
				return Constants.hlWimbledonMobileLink;
			}
			else if (tournamentId.equals(TournamentId.USOpen))
			{
				return Constants.hlUSOpenMobileLink;
			}
			else if (tournamentId.equals(TournamentId.AtpCup))
			{
				return GetNewAtpAppStoreLink();
			}
			else if (tournamentId.equals(TournamentId.AustralianOpen))
			{
				return Constants.hlAustralianOpenMobileLink;
			}
			else if (tournamentId.equals(TournamentId.AtpWtfLondon1) || tournamentId.equals(TournamentId.AtpWtfLondon2))
			{
				return Constants.hlAtpWtfLondonMobileLink;					
			}
			else
			{
				return Constants.GetNewAtpAppStoreLink();
			}
		}
			
		return "";
	}
	
	/**
	 * Unlike the two methods above, it skips the store-id registry and maps only built-in
	 * tournament ids. Unmatched ids go to the new ATP app web page, and a null id gives "".
	 */
	public static String getTournamentMobileWebsiteLink(String tournamentId)
	{
		if (tournamentId != null)
		{
			// convert 3 digit tournament id to 4 digit id
			if (tournamentId.length() == 3)
			{
				tournamentId = "0" + tournamentId;
			}
			
			if (tournamentId.equals(TournamentId.FrenchOpen))
			{
				return Constants.hlFrenchOpenMobileWebsiteLink;
			}
			else if (tournamentId.equals(TournamentId.Wimbledon))
			{
				return Constants.hlWimbledonMobileWebsiteLink;
			}
			else if (tournamentId.equals(TournamentId.USOpen))
			{
				return Constants.hlUSOpenMobileWebsiteLink;
			}
			else if (tournamentId.equals(TournamentId.AustralianOpen))
			{
				return Constants.hlAustralianOpenMobileWebsiteLink;
			}
			else if (tournamentId.equals(TournamentId.AtpCup))
			{
				return GetNewAtpAppWebsiteLink();
			}
			else if (tournamentId.equals(TournamentId.AtpWtfLondon1) || tournamentId.equals(TournamentId.AtpWtfLondon2))
			{
				// The edition is fixed when the class loads, so this branch always returns the
				// same link for a given build.
				if (appEdition == AppEdition.Amazon)
				{
					return Constants.hlAtpWtfLondonAmazonMobileLink;
				}
				else
				{
					return Constants.hlAtpWtfLondonMobileWebsiteLink;										
				}
			}
			else
			{
				return Constants.GetNewAtpAppWebsiteLink();
			}
		}
			
		return "";
	}
	
	/**
	 * Null until the first addTournamentAppStoreId call; the lookup treats a null map as "nothing
	 * registered".
	 */
	private static Map<String, String> appStoreIDs;
	
	/**
	 * Creates the map on first use, then ignores calls where either argument is null or empty.
	 * Registering an id again replaces its earlier store id.
	 */
	public static void addTournamentAppStoreId(String tournamentId, String appStoreId)
	{
		if (appStoreIDs == null)
		{
			appStoreIDs = new HashMap<String, String>();
		}
		
		if (tournamentId != null && tournamentId.length() > 0 && appStoreId != null && appStoreId.length() > 0)
		{
			appStoreIDs.put(tournamentId, appStoreId);
		}
	}
	
	/**
	 * Returns null for a null map, a null or empty id, or an unregistered id. The id must match
	 * the stored key exactly, and callers here pad it to four digits first.
	 */
	public static String getTournamentAppStoreId(String tournamentId)
	{
		if (appStoreIDs == null || tournamentId == null || tournamentId.length() == 0)
		{
			return null;
		}	
		
		if (appStoreIDs.containsKey(tournamentId))
		{
			return appStoreIDs.get(tournamentId);
		}
		
		return null;
	}
	
	/**
	 * Process-wide flag: it has no default other than false, and setting it affects all instances.
	 */
	public static void SetBannerUsage(boolean bannerUsage)
	{
		useBanner = bannerUsage;
	}
	
	public static boolean GetBannerUsage()
	{
		return useBanner;
	}
	
	/**
	 * Stored as given; null is allowed and GetBannerUrl returns null until it is set.
	 */
	public static void SetBannerUrl(String url)
	{
		bannerUrl = url;
	}
	
	public static String GetBannerUrl()
	{
		return bannerUrl;
	}
	
}
