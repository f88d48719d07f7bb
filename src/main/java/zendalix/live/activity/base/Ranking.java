/*
 * Shows one page of a ranking list, fetched through a RankingsModel and redrawn whenever that
 * model notifies. onCreate builds the model from intent extras, registers as its observer and
 * requests data. update then replaces the list adapter, fills the header texts, arrow buttons and
 * page dots, and hides the progress bar. Paging never changes the model in place: recreateActivity
 * finishes this activity and starts a fresh one with the target page in its extras. Tapping a row
 * opens the Players activity with that row's player ids.
 */
package zendalix.live.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RankingType;
import zendalix.live.enums.RootActivity;
import zendalix.live.model.RankingsModel;
import zendalix.live.model.RankingsModel.RankingRecord;
import zendalix.live.model.RankingsModel.RecordType;
import zendalix.live.utils.activity.ActivityBase;
import zendalix.live.view.DotView;
import zendalix.live.view.NavBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as observer of the model, as the touch listener that feeds swipes to the gesture detector,
 * as the click listener for both page buttons and as the list's row click listener.
 */
public class Ranking extends ActivityBase implements Observer, View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Stays null when the intent has no extras; it is passed both to the model and to the extras
	 * of any page started from here.
	 */
	private RankingType rankingType;
	
	private NavBar navBar;
	private Button previousPageBTN;
	private Button nextPageBTN;
	private DotView dotsView;
	private ListView rankingLV;
	private ProgressBar rankingPB;
	private RelativeLayout layoutRoot;
	private GestureDetector gestureDetector;
	
	private RankingsModel rankingsModel;
	private RankingAdapter rankingAdapter;
	
	/**
	 * Title and date are written only on the first update; later updates refresh just the range,
	 * arrows and dots.
	 */
	private boolean initLoad = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = this.getIntent().getExtras();
		// -1 marks a value the intent did not supply.
		int pageNumber = -1;
		int pageCount = -1;
		int totalRanked = -1;
		if (b != null)
		{
			rankingType = (RankingType)b.getSerializable("selectedRanking");
			pageNumber = b.getInt("pageNumber", -1);
			pageCount = b.getInt("pageCount", -1);
			totalRanked = b.getInt("totalRanked", -1);
		}
		
		setContentView(R.layout.rankingform);
		navBar = (NavBar)this.findViewById(R.id.NavBar);
		navBar.setTitle("Rankings");
		navBar.setBackButtonTitle("Back");
		navBar.setIsBackButtonVisible(true);
		navBar.setIsRefreshButtonVisible(false);
		navBar.setSelectedItem(RootActivity.None);
		
		previousPageBTN = (Button)this.findViewById(R.id.RankingPreviousPageButton);
		nextPageBTN = (Button)this.findViewById(R.id.RankingNextPageButton);
		previousPageBTN.setOnClickListener(this);
		nextPageBTN.setOnClickListener(this);
		
		dotsView = (DotView)this.findViewById(R.id.RankingDotsView);
		
		// The page-aware constructor is used only when all three values are present. For example,
		// extras with page 2, count 5 and total 480 take the five-argument form, while a missing
		// value takes the type-only form.
		if (pageNumber == -1 || pageCount == -1 || totalRanked == -1)
			rankingsModel = new RankingsModel(this, rankingType);
		else
			rankingsModel = new RankingsModel(this, rankingType, pageNumber, pageCount, totalRanked);
		// Registered before requestData is called, so a notification raised by that request
		// reaches update.
		rankingsModel.addObserver(this);

		// Starts empty; each update swaps in a new adapter over the model's list, so this field
		// always holds the adapter the list is showing.
		rankingAdapter = new RankingAdapter(this, R.layout.rankingitem, new ArrayList<RankingRecord>());
		rankingLV = (ListView)this.findViewById(R.id.RankingListView);
		rankingLV.setAdapter(rankingAdapter);
		rankingAdapter.setNotifyOnChange(true);
		
		rankingLV.setOnItemClickListener(this);
		
		// The same detector receives touches from the root, the list and the dots, so a swipe over
		// any of them turns the page.
		gestureDetector = new GestureDetector(this, new SwipeGestureDetector());
		layoutRoot = (RelativeLayout)this.findViewById(R.id.RankingViewRoot);
		layoutRoot.setOnTouchListener(this);
		rankingLV.setOnTouchListener(this);
		dotsView.setOnTouchListener(this);
		
		rankingsModel.requestData();
		rankingPB = (ProgressBar)findViewById(R.id.RankingPB);
		rankingPB.setVisibility(View.VISIBLE);
	}
	
	@Override 
	protected void onDestroy() {
		// Removing the observer before closing the model keeps later notifications from reaching
		// update.
		rankingsModel.deleteObserver(this);
		rankingsModel.closeModel();
		
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void update(Observable observable, Object data) {
		
		// Notifications can arrive on whatever thread the model uses, so all view changes are
		// posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run() {
				// A new adapter over the model's current list replaces the old one rather than
				// refilling it.
				rankingAdapter = new RankingAdapter(getApplicationContext(), R.layout.rankingitem, rankingsModel.getRankingList());
				rankingLV.setAdapter(rankingAdapter);
				
				if (initLoad) {
					TextView rankingNameTV = (TextView)findViewById(R.id.RankingTitleTV);
					rankingNameTV.setText(rankingsModel.getRankingName());
					TextView dateTV = (TextView)findViewById(R.id.RankingDateTV);
					dateTV.setText(rankingsModel.getRankingDate());
					initLoad = false;
				}
					
				TextView rangeTV = (TextView)findViewById(R.id.RankingRangeTV);
				rangeTV.setText(rankingsModel.getRankingRange());
					
				updateArrowButtonsVisibility();
				
				// Pages are zero-based here, matching the checks in updateArrowButtonsVisibility.
				dotsView.drawDots(rankingsModel.getPagesCount(), rankingsModel.getCurrentPage());
				dotsView.selectDot(rankingsModel.getCurrentPage());
				
				rankingPB.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * With 5 pages and current page 4, next is hidden and previous is shown; with a single page,
	 * both are hidden.
	 */
	public void updateArrowButtonsVisibility() {
		if (rankingsModel.getCurrentPage() == (rankingsModel.getPagesCount() - 1))
			nextPageBTN.setVisibility(View.INVISIBLE);
		else
			nextPageBTN.setVisibility(View.VISIBLE);
		
		if (rankingsModel.getCurrentPage() == 0)
			previousPageBTN.setVisibility(View.INVISIBLE);
		else
			previousPageBTN.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds two kinds of rows. Each returned view carries its layout id as its tag, so a recycled
	 * view of the wrong kind is inflated again instead of reused.
	 */
	class RankingAdapter extends ArrayAdapter<RankingRecord> {

		private ArrayList<RankingRecord> ranking;
		
		public RankingAdapter(Context context, int textViewResourceId,
				ArrayList<RankingRecord> objects) {
			super(context, textViewResourceId, objects);
			this.ranking = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RankingRecord record = ranking.get(position);
			
			if (rankingsModel.getRankingType() == RankingType.WtaSinglesRaceToShenzhen 
					&& record.getRecordType() == RecordType.SECTION_HEADER) {
				View v = convertView;
				// The tag cast relies on every view this adapter returns having its layout id set
				// as its tag.
				if (v == null || (Integer)v.getTag() == R.layout.rankingitem) {
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.rankingsection, null);
				}
				
				LinearLayout layout = (LinearLayout)v.findViewById(R.id.RankingSectionViewRoot);
				layout.setBackgroundResource(R.color.TableRow_DarkBackground);
				v.setTag(R.layout.rankingsection);
				
				TextView headerContent = (TextView)v.findViewById(R.id.sectionContent);
				headerContent.setText("WTA Elite Trophy Zhuhai");
				
				// Setting the text color to its own default color drops any per-state colors, so
				// the text keeps one color even though the row is disabled below.
				int headerTextColor = headerContent.getTextColors().getDefaultColor();
				headerContent.setTextColor(headerTextColor);
				
				// Disabled so the header does not act as a pressable row; onItemClick also ignores
				// section headers.
				v.setEnabled(false);
				
				return v;
			} else {
				View v = convertView;
				if (v == null || (Integer)v.getTag() == R.layout.rankingsection) {
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.rankingitem, null);
				}
				
				v.setTag(R.layout.rankingitem);
				
				LinearLayout layout = (LinearLayout)v.findViewById(R.id.RankingItemViewRoot);
				LinearLayout player1Layout = (LinearLayout)v.findViewById(R.id.Player1LL);
				LinearLayout player2Layout = (LinearLayout)v.findViewById(R.id.Player2LL);
				TextView rank = (TextView)v.findViewById(R.id.RankTV);
				ImageView country1 = (ImageView)v.findViewById(R.id.Country1IV);
				ImageView country2 = (ImageView)v.findViewById(R.id.Country2IV);
				TextView player1 = (TextView)v.findViewById(R.id.Player1TV);
				TextView player2 = (TextView)v.findViewById(R.id.PLayer2TV);
				TextView points = (TextView)v.findViewById(R.id.PointsTV);
				
				int rankViewTextColor = rank.getTextColors().getDefaultColor();
				rank.setTextColor(rankViewTextColor);
				player1.setTextColor(rankViewTextColor);
				player2.setTextColor(rankViewTextColor);
				points.setTextColor(rankViewTextColor);
				
				if (layout != null) {
					// Keeps only digits and dots, then divides by 100: "T12" becomes 12 and group
					// 0, while "105" becomes group 1.
					int positionGroup = Integer.parseInt(record.getPosition().replaceAll("[^\\d.]", ""))/100;
					// For this one ranking type, rows from position 9 on with a rank below 100
					// swap the striping. For example, position 10 holding rank "10" gets the light
					// color, where any other row at position 10 gets the dark one.
					if (rankingsModel.getRankingType() == RankingType.WtaSinglesRaceToShenzhen && positionGroup == 0 && position >= 9)
						layout.setBackgroundResource(position % 2 == 0 ? R.color.TableRow_LightBackground : R.color.TableRow_DarkBackground);
					else
						layout.setBackgroundResource(position % 2 == 0 ? R.color.TableRow_DarkBackground : R.color.TableRow_LightBackground);
				}
				// A recycled row may come from a record without that player, so each layout is
				// shown again when its name is present.
				if (record.getName1() == null || record.getName1().length() == 0)
					player1Layout.setVisibility(View.GONE);
				else
					player1Layout.setVisibility(View.VISIBLE);
				if (record.getName2() == null || record.getName2().length() == 0)
					player2Layout.setVisibility(View.GONE);
				else
					player2Layout.setVisibility(View.VISIBLE);
				
				// Each view lookup is null-checked before use.
				if (rank != null)
					rank.setText(record.getPosition());
				
				try {
					// Failing to open or decode the flag asset is only logged. The row is still
					// returned, with no flag rather than a recycled row's flag.
					if (country1 != null)
						country1.setImageBitmap(null);
					// The flag is read from the assets as "flags/" plus the country code plus
					// ".png", so code "ESP" loads "flags/ESP.png".
					if (country1 != null && (record.getCountry1() != null && record.getCountry1().length() > 0)) {
						InputStream flagStream = this.getContext().getAssets().open("flags/" + record.getCountry1() + ".png");
						Bitmap countryFlag = BitmapFactory.decodeStream(flagStream);
						// decodeStream has read the image by this point, so the stream can be
						// closed before the bitmap is shown.
						flagStream.close();
						country1.setImageBitmap(countryFlag);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				// A separate try keeps a failed first flag from skipping the second one.
				try {
					if (country2 != null)
						country2.setImageBitmap(null);
					if (country2 != null && (record.getCountry2() != null && record.getCountry2().length() > 0)) {
						InputStream flagStream = this.getContext().getAssets().open("flags/" + record.getCountry2() + ".png");
						Bitmap countryFlag = BitmapFactory.decodeStream(flagStream);
						flagStream.close();
						country2.setImageBitmap(countryFlag);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				if (player1 != null)
					player1.setText(record.getName1());
				if (player2 != null)
					player2.setText(record.getName2());
				if (points != null)
					points.setText(record.getPoints());
				
				return v;
			}
		}
	}
	
	/**
	 * Forward goes to the next page and slides in from the right; backward goes to the previous
	 * page and slides in from the left.
	 */
	public void recreateActivity(boolean forward) {
		int targetPageNumber = -1;
		int animEnter = -1;
		int animExit = -1;
		
		if (forward) {
			targetPageNumber = rankingsModel.getNextPageNumber();
			animEnter = R.anim.slide_in_right;
			animExit = R.anim.slide_out_left;
		}
		else {
			targetPageNumber = rankingsModel.getPreviousPageNumber();
			animEnter = R.anim.slide_in_left;
			animExit = R.anim.slide_out_right;
		}
		
		// -1 from the model means there is no page in that direction, so nothing happens.
		if (targetPageNumber != -1) {
			Intent intent = new Intent(this, Ranking.class);
			intent.putExtra("selectedRanking", rankingType);
			intent.putExtra("pageNumber", targetPageNumber);
			intent.putExtra("pageCount", rankingsModel.getPagesCount());
			// The page count and total are passed on so the new instance uses the page-aware model
			// constructor.
			intent.putExtra("totalRanked", rankingsModel.getTotalRanked());
			// Finishing first keeps the back stack from growing by one activity per page turn.
			this.finish();
			PTLApplication.getPTLApplication(this.getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
			startActivity(intent);
			// Must follow startActivity to replace the default transition with the chosen slides.
			overridePendingTransition(animEnter, animExit);
		}
	}
	
	/**
	 * Distances are in pixels and velocity in pixels per second, as MotionEvent and onFling report
	 * them.
	 */
	public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_MAX_OFF_PATH = 250;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	        // A fling that drifts more than 250 pixels vertically is rejected. If it passes this
	        // check, true is returned even when neither horizontal case matches.
	        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	            return false;
	        
	        // right to left swipe
	        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        	// Moving left more than 120 pixels, at a horizontal speed above 200, goes forward.
	        	// For example, x falling from 400 to 250 at 300 px/s gives a move of 150 and turns
	        	// to the next page.
	        	recreateActivity(true);
	        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        	recreateActivity(false);
	        }
	        return true;
	    }
	}

	public boolean onTouch(View v, MotionEvent event) {
		// True only when the detector handled the event; otherwise the touched view's own
		// handling, such as list scrolling and row taps, goes on.
		if (gestureDetector.onTouchEvent(event)) {
	        return true;
	    }
	    return false;
	}

	public void onClick(View v) {
		// Buttons are told apart by id; any other view is ignored.
		if (v.getId() == R.id.RankingPreviousPageButton)
			recreateActivity(false);
		else if (v.getId() == R.id.RankingNextPageButton)
			recreateActivity(true);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Reads from the adapter the list currently shows, the one set by the last update.
		RankingRecord record = rankingAdapter.getItem(position);
		
		if (record.getRecordType() == RecordType.SECTION_HEADER)
			return;
		
		Intent intent = new Intent(Ranking.this, Players.class);
		
		// A non-empty second id marks a doubles row: both ids are sent, and the tracked location
		// becomes "Players.<ranking>.<id1>.<id2>".
		if (record.getId2() != null && record.getId2().length() != 0) {
			intent.putExtra("IsDoubles", true);
			intent.putExtra("PlayerId", record.getId1());
			intent.putExtra("PartnerId", record.getId2());
			intent.putExtra("RankingType", rankingType);
			intent.putExtra("Position", record.getPosition());
			
			PTLApplication.getPTLApplication(Ranking.this.getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation("Rankings", String.format("Players.%s.%s.%s", rankingType.displayName, record.getId1(), record.getId2()));
		} else {
			// Singles rows send only the first id and track "Players.<ranking>.<id1>".
			intent.putExtra("IsDoubles", false);
			intent.putExtra("PlayerId", record.getId1());
			intent.putExtra("RankingType", rankingType);
			intent.putExtra("Position", record.getPosition());
			
			PTLApplication.getPTLApplication(Ranking.this.getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation("Rankings", String.format("Players.%s.%s", rankingType.displayName, record.getId1()));
		}

		// The shared back-key flag is set to True before navigating, as in recreateActivity.
		PTLApplication.getPTLApplication(Ranking.this.getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
		startActivity(intent);
	}
}
