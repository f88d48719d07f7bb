/*
 * Fetches one page of a chosen ranking list over a feed connection, parses the XML reply into
 * RankingRecord rows and hands them to observers. The constructors pick the endpoint and display
 * name from the RankingType and build the rank-range query. requestData then starts the
 * connection, and the onDataReceived callback replaces rankingList and notifies observers. The
 * first reply's root element supplies the date, totals and page count that paging relies on; until
 * then pagesCount is -1 and paging returns false. Empty data and parse failures are shown as a
 * toast instead of notifying observers.
 */
package zendalix.live.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;
import zendalix.live.enums.RankingType;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Observers receive each parsed page; as a WebServiceListener the model gets replies from the
 * fConnection it creates and registers with.
 */
@SuppressWarnings("rawtypes")
public class RankingsModel extends Observable implements WebServiceListener {
	
	/**
	 * Used only for the WtaSinglesRaceToShenzhen list, where a section header row is inserted just
	 * before rank 9.
	 */
	public static final String STATIC_HEADER_TEXT = "WTA Elite Trophy Zhuhai";
	public static final int STATIC_HEADER_POSITION = 9;
	
	private Context context;
	private Handler handler;
	/**
	 * Paging and total fields hold -1 until the first reply's root attributes are parsed.
	 */
	private int pagesCount;
	private int currentPage;
	private int itemsPerPage;
	private int totalRanked;
	private int maximumRank;
	private RankingType rankingType;
	private ArrayList<RankingRecord> rankingList;
	private String rankingDate;
	private String rankingName;
	private String rankingRange;
	private String baseUrlAddress;
	private String parameters;
	/**
	 * Stays true until root metadata has been read once, so later page replies skip the root
	 * attributes.
	 */
	private boolean initLoad;
	private FeedConnection fConnection;

	/**
	 * Starts on the first page, ranks 1 to 100.
	 */
	public RankingsModel(Context context, RankingType rankingType) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
		this.initLoad = true;
		this.pagesCount = -1;
		this.currentPage = -1;
		this.itemsPerPage = 100;
		this.totalRanked = -1;
		this.maximumRank = -1;
		this.rankingType = rankingType;
		this.rankingList = new ArrayList<RankingRecord>();
		this.fConnection = new FeedConnection(context);
		this.fConnection.addEventListener(this);
		this.setParameters(1, this.itemsPerPage);
		this.setBaseUrlAndName(this.rankingType);
		this.fConnection.initWithUrl(this.baseUrlAddress + this.parameters, 0, false);
	}
	
	/**
	 * Reopens a known page, for example currentPage 3 of pagesCount 5 with 462 ranked requests
	 * 301-400, while page 4 requests 401-462. initLoad is still true, so the first reply refreshes
	 * the metadata but keeps this currentPage because it is not -1.
	 */
	public RankingsModel(Context context, RankingType rankingType, int currentPage, int pagesCount, int totalRanked) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
		this.initLoad = true;
		this.pagesCount = -1;
		this.currentPage = -1;
		this.itemsPerPage = 100;
		this.totalRanked = -1;
		this.maximumRank = -1;
		this.rankingType = rankingType;
		this.rankingList = new ArrayList<RankingRecord>();
		this.fConnection = new FeedConnection(context);
		this.fConnection.addEventListener(this);
		this.currentPage = currentPage;
		this.pagesCount = pagesCount;
		this.totalRanked = totalRanked;
		// Only the last page is cut at totalRanked; every other page spans a full itemsPerPage
		// block.
		if(this.currentPage != (pagesCount - 1))
			this.setParameters((this.currentPage * this.itemsPerPage) + 1, (this.currentPage + 1) * this.itemsPerPage);
		else
			this.setParameters((this.currentPage * this.itemsPerPage) + 1, this.totalRanked);
		this.setBaseUrlAndName(this.rankingType);
		this.fConnection.initWithUrl(this.baseUrlAddress + this.parameters, 0, false);
	}
	
	/**
	 * Posting through the main-looper handler lets the toast be shown even when the callback runs
	 * off the UI thread.
	 */
	private void displayErrorMessage(final String msg){
		this.handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * A type not listed leaves the URL and name unchanged.
	 */
	private void setBaseUrlAndName(RankingType rankingType) {
		switch(rankingType) {
			case AtpSingles:
				this.baseUrlAddress = "http://ws.scorefeed.example/LiveScoreSystem/M/Long/GetATPSRank.aspx";
				this.rankingName = "FedEx ATP Rankings";
				break;
			case AtpDoubles:
				this.baseUrlAddress = "http://ws.scorefeed.example/LiveScoreSystem/M/Long/GetATPDRank.aspx";
				this.rankingName = "FedEx ATP Doubles Rankings";
				break;
			case AtpSinglesRaceToLondon:
				this.baseUrlAddress = "http://ws.scorefeed.example/LiveScoreSystem/M/Long/GetATPSRaceRank.aspx";
				this.rankingName = "FedEx ATP Race to London";
				break;
			case AtpDoublesTeam:
				this.baseUrlAddress = "http://ws.scorefeed.example/LiveScoreSystem/M/Long/GetATPTRank.aspx";
				this.rankingName = "FedEx ATP Doubles Race to London";
				break;
			case AtpSinglesRaceToMilan:
				this.baseUrlAddress = "http://ws.scorefeed.example/api/Mobile/AtpNextGenSinglesRaceRank";
				this.rankingName = "FedEx ATP Race to Milan";
				break;
			case WtaSingles:
				this.baseUrlAddress = "http://ws.scorefeed.example/LiveScoreSystem/M/Long/GetWTASRank.aspx";
				this.rankingName = "WTA Singles Rankings";
				break;
			case WtaDoubles:
				this.baseUrlAddress = "http://ws.scorefeed.example/LiveScoreSystem/M/Long/GetWTADRank.aspx";
				this.rankingName = "WTA Doubles Rankings";
				break;
			case WtaDoublesRaceToShenzhen:
				this.baseUrlAddress = "http://ws.scorefeed.example/LiveScoreSystem/M/Long/GetWTATRank.aspx";
				this.rankingName = "WTA Doubles Porsche Race to Shenzhen";
				break;
			case WtaSinglesRaceToShenzhen:
				this.baseUrlAddress = "http://ws.scorefeed.example/api/Mobile/WtaSinglesRaceRank";
				this.rankingName = "WTA Singles Porsche Race to Shenzhen";
				break;
		}
	}
	
	private void setParameters(int fromRank, int toRank) {
		// Only the two race types served by the api/Mobile endpoints use the long query names. The
		// query keeps Latin digits whatever the device's locale.
		this.parameters = String.format(Locale.US, (rankingType == RankingType.AtpSinglesRaceToMilan || rankingType == RankingType.WtaSinglesRaceToShenzhen)?"?fromRank=%d&toRank=%d":"?fR=%d&tR=%d", fromRank, toRank);
		// Re-initialising the connection with the new URL makes the next requestData fetch this
		// range.
		this.fConnection.initWithUrl(this.baseUrlAddress + this.parameters, 0, false);
		// Display form of the range, for example "101-200".
		this.rankingRange = String.format("%d-%d", fromRank, toRank);
	}
	
	public int getPagesCount() {
		return this.pagesCount;
	}
	
	public int getTotalRanked() {
		return this.totalRanked;
	}
	
	public int getCurrentPage() {
		return this.currentPage;
	}
	
	public RankingType getRankingType() {
		return this.rankingType;
	}
	
	public ArrayList<RankingRecord> getRankingList(){
		return this.rankingList;
	}
	
	public String getRankingDate() {
		return this.rankingDate;
	}
	
	public boolean getInitLoad() {
		return this.initLoad;
	}
	
	public String getRankingName() {
		return this.rankingName;
	}
	
	public String getRankingRange() {
		return this.rankingRange;
	}
	
	/**
	 * Advances one page and reconfigures the query, for example page 1 to page 2 gives 201-300. It
	 * returns false before metadata arrives or on the last page, and then the state is left as is.
	 */
	public boolean getNextPage() {
		if(this.pagesCount > 0 && this.currentPage < (this.pagesCount - 1)) {
			this.currentPage++;
			if(this.currentPage != (this.pagesCount - 1))
				this.setParameters((this.currentPage * this.itemsPerPage) + 1, (this.currentPage + 1) * this.itemsPerPage);
			else
				this.setParameters((this.currentPage * this.itemsPerPage) + 1, this.totalRanked);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Same test as getNextPage, but only reports the index without moving.
	 */
	public int getNextPageNumber() {
		if(this.pagesCount > 0 && this.currentPage < (this.pagesCount - 1))
			return this.currentPage + 1;
		else
			return -1;
	}
	
	public boolean getPreviousPage() {
		if(this.pagesCount > 0 && this.currentPage > 0) {
			this.currentPage--;
			// A page reached by stepping back is never the last one, so it always ends at a full
			// block boundary.
			this.setParameters((this.currentPage * this.itemsPerPage) + 1, (this.currentPage + 1) * this.itemsPerPage);
			return true;
		}
		else
			return false;
	}
	
	public int getPreviousPageNumber() {
		if(this.pagesCount > 0 && this.currentPage > 0)
			return this.currentPage - 1;
		else
			return -1;
	}
	
	/**
	 * Fetches whatever URL the constructor or the last paging call configured.
	 */
	public void requestData() {
		this.fConnection.startTimer(false);
	}
	
	public void closeModel() {
		this.fConnection.closeConnection();
	}
	
	@Override
	public void onDataReceived(DataReceivedEvent eventObject) {
		try {
			// Rows are collected in a fresh list, so rankingList and observers only see a reply
			// that parsed to the end.
			ArrayList<RankingRecord> results = new ArrayList<RankingRecord>();
			if(eventObject.getData() != null && eventObject.getData().length() != 0) {
	            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
	            xpp.setInput(new StringReader(eventObject.getData()));
	            int eventType = xpp.getEventType();
	            while (eventType != XmlPullParser.END_DOCUMENT) {
					// RD and RankDetail elements are rows, and the attribute names used depend on
					// the ranking type.
					if (eventType == XmlPullParser.START_TAG && (xpp.getName().equals("RD") || xpp.getName().equals("RankDetail"))) {
						// Single-player layouts use short attribute names and no second player.
						if(rankingType == RankingType.AtpSingles || rankingType == RankingType.AtpDoubles || rankingType == RankingType.WtaSingles || rankingType == RankingType.WtaDoubles || rankingType == RankingType.AtpSinglesRaceToLondon) {
							String position = xpp.getAttributeValue(null, "pos");
							String id1 = xpp.getAttributeValue(null, "id");
							String name1 = xpp.getAttributeValue(null, "name");
							String country1 = xpp.getAttributeValue(null, "natl");
							String points = xpp.getAttributeValue(null, "pts");
							results.add(new RankingRecord(position, id1, null, name1, null, country1, null, points));
						}
						else if(rankingType == RankingType.AtpDoublesTeam || rankingType == RankingType.WtaDoublesRaceToShenzhen) {
							String position = xpp.getAttributeValue(null, "pos");
							String id1 = xpp.getAttributeValue(null, "id1");
							String id2 = xpp.getAttributeValue(null, "id2");
							String name1 = xpp.getAttributeValue(null, "n1");
							String name2 = xpp.getAttributeValue(null, "n2");
							String country1 = xpp.getAttributeValue(null, "c1");
							String country2 = xpp.getAttributeValue(null, "c2");
							String points = xpp.getAttributeValue(null, "pts");
							results.add(new RankingRecord(position, id1, id2, name1, name2, country1, country2, points));
						}
						else {
							// The api/Mobile race feeds use long attribute names, and rows of any
							// other type are ignored.
							if(rankingType == RankingType.AtpSinglesRaceToMilan || rankingType == RankingType.WtaSinglesRaceToShenzhen) {
								String position = xpp.getAttributeValue(null, "Rank");
								// Non-digit characters are stripped before parsing, so a tied rank
								// written "T9" yields 9.
								int rank = Integer.parseInt(position.replaceAll("[^\\d.]", ""));
								if(rankingType == RankingType.WtaSinglesRaceToShenzhen) {
									// insert a section header before this rank; the same tag is handled again on the next pass
									if(rank == STATIC_HEADER_POSITION && results.size() == (STATIC_HEADER_POSITION - 1)) {
										results.add(new RankingRecord(position, RecordType.SECTION_HEADER));
										// The continue skips xpp.next(), so the same tag is
										// re-read. With nine results the header test now fails and
										// the player row is added, so it loops only once.
										continue;
									}
								}
								String id1 = xpp.getAttributeValue(null, "PlayerId");
								String name1 = xpp.getAttributeValue(null, "Name");
								String country1 = xpp.getAttributeValue(null, "Nationality");
								String points = xpp.getAttributeValue(null, "Points");
								results.add(new RankingRecord(position, id1, null, name1, null, country1, null, points));
							}
						}
					}
					else if(eventType == XmlPullParser.START_TAG && (xpp.getName().equals("ATPSRank") || xpp.getName().equals("ATPDRank") || xpp.getName().equals("ATPTRank") || xpp.getName().equals("WTASRank") || xpp.getName().equals("WTADRank") || xpp.getName().equals("WTATRank") || xpp.getName().equals("ATPSRaceRank") || xpp.getName().equals("AtpNextGenSinglesRaceRank") || xpp.getName().equals("WtaSinglesRaceRank")) && initLoad) {
						String rankingDateAttribute = "RDate";
						String totalRankedAttribute = "TRanked";
						String maximumRankAttribute = "MRank";
						// The two api/Mobile endpoints name the same attributes in long form.
						if(xpp.getName().equals("AtpNextGenSinglesRaceRank") || xpp.getName().equals("WtaSinglesRaceRank")) {
							rankingDateAttribute = "RankDate";
							totalRankedAttribute = "TotalRanked";
							maximumRankAttribute = "MaxRank";
						}
						this.rankingDate = xpp.getAttributeValue(null, rankingDateAttribute);
						String totalRankedValue = xpp.getAttributeValue(null, totalRankedAttribute);
						// A missing or non-numeric value leaves the previous total, initially -1.
						try {
							this.totalRanked = Integer.parseInt(totalRankedValue);
						}
						catch (NumberFormatException e) { }
						String maximumRankValue = xpp.getAttributeValue(null, maximumRankAttribute);
						try {
							this.maximumRank = Integer.parseInt(maximumRankValue);
						}
						catch (Exception e) { }
						// Page count is capped at 11 above 1000 ranks. For example, a maximumRank
						// of 350 gives ceil(3.5) = 4 pages, while 2150 gives 11.
						if(this.maximumRank > (this.itemsPerPage * 10))
							this.pagesCount = 11;
						else
							this.pagesCount = (int)Math.ceil(((float)this.maximumRank) / this.itemsPerPage);
						// Only the first-page constructor leaves currentPage at -1, and page 0 is
						// what it requested.
						if(this.currentPage == -1)
							this.currentPage = 0;
						this.initLoad = false;
					}
					eventType = xpp.next();
				}
			}
			else
				throw new IllegalArgumentException("Data model error. No data received.");
			// The observers receive the new list directly as the notification argument.
			this.rankingList = results;
			this.setChanged();
			this.notifyObservers(this.rankingList);
		}
		catch (XmlPullParserException xppe) {
			displayErrorMessage(xppe.getMessage());
		} 
		catch (IOException ioe) {
			displayErrorMessage(ioe.getMessage());
		}
		catch (IllegalArgumentException iae) {
			displayErrorMessage(iae.getMessage());
		}
	}

	@Override
	public void onError(ErrorEvent eventObject) {
	}
	
	/**
	 * One display row, either a ranked player or team (ITEM) or a section header that carries only
	 * a position.
	 */
	public class RankingRecord {
		private String position;
		private String id1;
		private String id2;
		private String name1;
		private String name2;
		private String country1;
		private String country2;
		private String points;
		private RecordType recordType;
		
		/**
		 * Builds a header row, with every player field left null.
		 */
		public RankingRecord(String position, RecordType recordType) {
			this(position, null, null, null, null, null, null, null, recordType);
		}
		
		/**
		 * Rows built from feed attributes default to ITEM. Singles rows pass null for the second
		 * id, name and country.
		 */
		public RankingRecord(String position, String id1, String id2, String name1, String name2, String country1, String country2, String points) {
			this(position, id1, id2, name1, name2, country1, country2, points, RecordType.ITEM);
		}

		public RankingRecord(String position, String id1, String id2, String name1, String name2, String country1, String country2, String points, RecordType recordType) {
			this.position = position;
			this.id1 = id1;
			this.id2 = id2;
			this.name1 = name1;
			this.name2 = name2;
			this.country1 = country1;
			this.country2 = country2;
			this.points = points;
			this.recordType = recordType;
		}

		public String getPosition() {
			return position;
		}

		public String getId1() {
			return id1;
		}

		public String getId2() {
			return id2;
		}

		public String getName1() {
			return name1;
		}

		public String getName2() {
			return name2;
		}

		public String getCountry1() {
			return country1;
		}

		public String getCountry2() {
			return country2;
		}

		public String getPoints() {
			return points;
		}
		
		public RecordType getRecordType() {
			return recordType;
		}
	}
	
	/**
	 * Lets list adapters tell player rows from inserted section headers.
	 */
	public enum RecordType {
		ITEM, SECTION_HEADER
	}
}
