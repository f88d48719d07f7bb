/*
 * Draws a match scoreboard card from one comma-separated record and reports taps on its header
 * arrows. setMatchViewData splits the record into matchData and looks up the court name. If the
 * record's set count differs from the current one, it reruns initMatchView. onDraw then paints the
 * header, set and tie-break scores, player names with flag images, footer time and status, a serve
 * dot and a winner tick. Drawing uses a 320x130 design grid scaled by displayScale. The live and
 * stats feeds read the same kinds of data from different column positions. In the stats feed,
 * lifting a finger over an arrow area notifies the registered listeners.
 */
package zendalix.live.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.enums.MatchViewFeedType;
import zendalix.live.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;

public class MatchView extends View {
	
	private Paint mLinePaint;
	private TextPaint mHeaderPaint;
	private Paint mPlayerPaint;
	private TextPaint mFooterPaint;
	private Paint mBigScorePaint;
	private Paint mTbScorePaint;
	
	/**
	 * Maps the record's first field to the court name shown in the header; while it is null the
	 * lookup is skipped and the header has no court prefix.
	 */
	private Map<String, String> courtNames;
	
	/**
	 * Ratio of the (possibly shrunk) background bitmap width to the 320-unit design width;
	 * drawing, measuring and touch coordinates all pass through it. Example: an 800 px bitmap on a
	 * 600 px screen is shrunk to 600 px, giving 600 / 320 = 1.875.
	 */
	private float displayScale;
	private Context context;
	private String courtName = "";
	private String matchId = "";
	/**
	 * Fields of the latest record; null before setMatchViewData and after clear, and onDraw draws
	 * nothing while it is null.
	 */
	private String[] matchData;
	private MatchViewFeedType feedType;
	private String csv;
	/**
	 * A value of 5 selects the five-set background and column positions; any other value uses the
	 * narrower layout.
	 */
	private int setsNumber;
	private DisplayMetrics metrics;
	
	/**
	 * Factor applied to the background and stats-button bitmaps; it is below 1 only when the
	 * background is wider than the screen.
	 */
	private float bitmapScale = 1;
	/**
	 * Gate the arrow hit areas in onTouchEvent; the stats-feed branch of onDraw sets both to true.
	 */
	public boolean leftArrow;
	public boolean rightArrow = false;
	
	/**
	 * Design size in layout units; onMeasure multiplies both values by displayScale.
	 */
	private final int matchViewWidth = 320;
	private final int matchViewHeight = 130;

	/**
	 * Defaults to the live feed layout.
	 */
	public MatchView(Context context, int setsNumber) {
		super(context);
		this.context = context;
		this.feedType = MatchViewFeedType.LiveFeed;
		this.setsNumber = setsNumber;
		initMatchView();
	}
	
	public MatchView(Context context, MatchViewFeedType feedType, int setsNumber)
	{
		super(context);
		this.context = context;
		this.feedType = feedType;
		this.setsNumber = setsNumber;
		initMatchView();
	}
	
	/**
	 * Derives bitmapScale and displayScale from the background drawable and the screen width, then
	 * builds every paint. It runs from both constructors and again from setMatchViewData when the
	 * set count changes, because the drawable, and so both scales, depend on that count.
	 */
	private final void initMatchView()
	{
		// Get the scale of the bitmap that will be drawn depending on display width
		metrics = new DisplayMetrics();
		// Uses the full default display width, not the width offered by the parent layout.
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		
		Resources resources = this.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(resources, setsNumber == 5 ? R.drawable.match5s : R.drawable.match);	
		int bitmapWidth = bmp.getWidth();
		int bitmapHeight = bmp.getHeight();
		// Only shrinks; a background narrower than the screen keeps its natural size, and
		// displayScale then follows the bitmap width alone.
		if (bitmapWidth > screenWidth)
		{
			bitmapScale = (float)screenWidth / (float)bmp.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(bitmapScale, bitmapScale);
			// The filter flag smooths the shrunk bitmap; the result is only used here to measure
			// its width.
			bmp = Bitmap.createBitmap(bmp, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		}
		else
			bitmapScale = 1f;
				
		// Calculate the scale between the original 320dp size to the settled bitmap size
		displayScale = (float)bmp.getWidth() / (float)matchViewWidth;
		
		this.mLinePaint = new Paint();
		this.mLinePaint.setAntiAlias(true);
		this.mLinePaint.setDither(true);
		this.mLinePaint.setColor(0xFFFFFFFF);
		this.mLinePaint.setStyle(Paint.Style.STROKE);
		this.mLinePaint.setStrokeCap(Paint.Cap.SQUARE);
		this.mLinePaint.setStrokeJoin(Paint.Join.MITER);
		this.mLinePaint.setStrokeWidth(3);
		
		this.mHeaderPaint = new TextPaint();
		this.mHeaderPaint.setAntiAlias(true);
		// Text sizes are in design units, since onDraw scales the canvas by displayScale before
		// drawing text.
		this.mHeaderPaint.setTextSize(13);
		this.mHeaderPaint.setColor(0xFFFFFFFF);
		this.mHeaderPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		
		this.mPlayerPaint = new Paint();
		this.mPlayerPaint.setAntiAlias(true);
		this.mPlayerPaint.setTextSize(12);
		this.mPlayerPaint.setColor(0xFFFFFFFF);
		this.mPlayerPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		
		this.mFooterPaint = new TextPaint();
		this.mFooterPaint.setAntiAlias(true);
		this.mFooterPaint.setTextSize(10.5f);
		this.mFooterPaint.setColor(0xFFFFFFFF);
		this.mFooterPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		
		this.mBigScorePaint = new Paint();
		this.mBigScorePaint.setAntiAlias(true);
		this.mBigScorePaint.setTextSize(14.5f);
		// Centered so each score sits centered on its column's x position.
		this.mBigScorePaint.setTextAlign(Align.CENTER);
		this.mBigScorePaint.setColor(0xFFFFFFFF);
		this.mBigScorePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	
		this.mTbScorePaint = new Paint();
		this.mTbScorePaint.setAntiAlias(true);
		this.mTbScorePaint.setTextSize(9);
		// Right-aligned so a tie-break's x position is the right edge of its text.
		this.mTbScorePaint.setTextAlign(Align.RIGHT);
		this.mTbScorePaint.setColor(0xFFFFFFFF);
		this.mTbScorePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	}
	
	/**
	 * Emptying matchId and matchData makes the next onDraw skip all drawing; invalidate schedules
	 * that redraw.
	 */
	public void clear()
	{
		matchId = "";
		matchData = null;
		invalidate();  
	}
	
	public void setCourtNames(Map<String, String> courtNames) {
		this.courtNames = courtNames;
	}
	
	/**
	 * Expects a non-null record with enough fields; the set count is read from field 5 in the
	 * stats feed and field 4 in the live feed. A non-numeric count or a too-short record throws
	 * out of this method. A court key missing from the map leaves courtName null, which onDraw
	 * treats as empty.
	 */
	public void setMatchViewData(String csv, String matchId)
	{
		this.csv = csv;
		this.matchId = matchId;
		matchData = csv.split(",");		
		if (this.courtNames != null)
			courtName = this.courtNames.get(matchData[0]);
		
		int newSetsNumber = Integer.parseInt(matchData[(feedType == MatchViewFeedType.StatsFeed ? 5 : 4)]);
		if(newSetsNumber != setsNumber)
		{
			setsNumber = newSetsNumber;
			// Rebuilding is needed because the background drawable and displayScale depend on the
			// set count.
			initMatchView();
		}
		invalidate();    
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	/**
	 * Ignores the spec and returns the design width times displayScale, e.g. 320 × 1.875 = 600 px.
	 */
	private int measureWidth(int measureSpec)
	{
	    return (int)((float)matchViewWidth * displayScale);
	}

	private int measureHeight(int measureSpec) 
	{
	    return (int)((float)matchViewHeight * displayScale);
	}
	
	/**
	 * Touch positions are divided by displayScale so the hit boxes below are in design units. In
	 * the live feed, only touches inside the stats-button box (x 258–315, y 4–35) reach the
	 * default View handling, so click listeners fire only there. In the stats feed, an ACTION_UP
	 * at x ≤ 30 and y < 38 fires direction 1 if leftArrow is set, and one at x ≤ 290 fires
	 * direction 2 if rightArrow is set. Every touch outside the stats-button box is consumed.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() / displayScale;
		float y = event.getY() / displayScale;
		if (this.feedType == MatchViewFeedType.LiveFeed && x >= 258 && x <= 315 && y >= 4 && y <= 35) {
			return super.onTouchEvent(event);
		} else if (this.feedType == MatchViewFeedType.StatsFeed) {
			switch (event.getAction()) {
            	case MotionEvent.ACTION_UP:
            		if (leftArrow && x <= 30 && y < 38) {
                    	fireMatchViewArrowTouchEvent(1);
                	} else if (rightArrow && x >= 290 && y < 38) {
                		fireMatchViewArrowTouchEvent(2);
                	}
            		break;
            	default:
            		break;
			}
			return true;
		}
		return true;
    }
	
	/**
	 * Scales src to cover dest while keeping its aspect ratio, centered, so overflow extends past
	 * dest. Cross-multiplying compares aspect ratios without floats. Example: a 20x10 flag into an
	 * 11x11 box gives 110 > 220 false, so nh = 11, nw = 22 and x = left − 5.
	 */
	private void drawBitmap(Bitmap src, Canvas canvas, android.graphics.Rect dest, Paint paint)
	{
		android.graphics.Rect orig = new android.graphics.Rect(0, 0, src.getWidth(), src.getHeight());
		int nw, nh;
		if (dest.width() * src.getHeight() > src.getWidth() * dest.height())
		{
			nw = dest.width();
			nh = nw * src.getHeight() / src.getWidth();
		}
		else 
		{
			nh = dest.height();
			nw = nh * src.getWidth() / src.getHeight();
		}
		int x = dest.left - (nw - dest.width()) / 2;
		int y = dest.top - (nh - dest.height()) / 2;
		android.graphics.Rect destRect = new android.graphics.Rect(x, y, x + nw, y + nh);
		canvas.drawBitmap(src, orig, destRect, paint);
	}
	
	// Decodes the flag of a country code from the assets and closes the asset's stream
	private Bitmap decodeFlag(String country) throws IOException
	{
		// Opens "flags/<code>.png" from the assets. A missing file throws IOException, which in
		// onDraw ends the remaining drawing for that frame.
		InputStream flag = getContext().getAssets().open("flags/" + country + ".png");
		try {
			return BitmapFactory.decodeStream(flag);
		} finally {
			flag.close();
		}
	}
	
	// Replaces the {n} placeholders of the message template with the given parameters
	private String parseSingleMessage(String msg) {
		// Takes a whole token with its braces, e.g. "{K|x}". It strips the braces, splits on '|'
		// and looks up params[0] as a message key, so "{1}" in the template refers to the first
		// argument after the key. Literal template characters are upper-cased by "%C" while
		// inserted values are not. Example: template "Set {1}" with "{K|x}" gives "SET x". A
		// placeholder with a bad or out-of-range index is dropped. With no arguments the template
		// is returned unchanged and not upper-cased.
		String[] params = msg.substring(1, msg.length() - 1).split("\\|");
		String res = PTLApplication.getPTLApplication(this.getContext().getApplicationContext()).constants.getMatchMessage(params[0]);
		if (params.length > 1) {
			String r = "";
			int state = 0;//outside braces
			int ind = 0;
			for (int i = 0; i < res.length(); i++) {
				if (state == 0) {
					//finding '{' char
					if (res.charAt(i) != '{') {
						r += String.format("%C", res.charAt(i));
					} else {
						state = 1;
						ind = i;
					}
				} else if (state == 1) {
					//finding '}' char
					if (res.charAt(i) == '}') {
						try {
							r += params[Integer.parseInt(res.substring(ind + 1, i))];
						} catch (Exception e) {
						}
						state = 0;
					}
				}
			}
			res = r;
		}
		return res;
	}
	
	/**
	 * Copies text between tokens verbatim and replaces each "{...}" token through
	 * parseSingleMessage. The first '}' after a '{' closes it, so tokens cannot nest. Example:
	 * "Play {K|2} now" gives "Play " + parseSingleMessage("{K|2}") + " now".
	 */
	private String parseMessage(String text) {
		int current = 0;
		int pos1 = 0;
		int pos2 = 0;
		String result = "";
		while (current < text.length()) {
			pos1 = text.indexOf('{', current);
			// indexOf returns -1 only when no '{' remains, which is the only way pos1 can be below
			// current.
			if (pos1 < current) {
				//this was the last '{...}'
				result += text.substring(current);
				current = text.length();
			} else {
				pos2 = text.indexOf('}', pos1);
				if (pos2 > pos1) {
					result += text.substring(current, pos1) + parseSingleMessage(text.substring(pos1, pos2 + 1));
					current = pos2 + 1;
				} else {
					// With no '}' after the '{', the remainder from that '{' is appended and the
					// scan ends.
					result += text.substring(pos1);
					current = text.length();
				}
			}
		}
		return result;
	}
	
	private Bitmap scaleBitmap(Bitmap src, float scale) {
		// Returns the same instance when no scaling is needed, so callers must not recycle it
		// separately.
		if (scale == 1)
			return src;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Resources resources = this.getResources();
		
		// Draws only when a record and a match id are both present; the non-empty matchId also
		// makes charAt(0) below valid.
		if (matchData != null && matchData.length > 0 && matchId.length() > 0)
		{	
			// The background is decoded and scaled again on every frame.
			Bitmap bmp = BitmapFactory.decodeResource(resources, setsNumber == 5 ? R.drawable.match5s : R.drawable.match);
			canvas.drawBitmap(scaleBitmap(bmp, bitmapScale), 0, 0, null);
			
			if(setsNumber == 5)
			{
				// Score text sizes are reset here on every frame, so the values from initMatchView
				// only matter before the first draw.
				mBigScorePaint.setTextSize(13);
				mTbScorePaint.setTextSize(8);
			}
			else
			{
				mBigScorePaint.setTextSize(14.5f);
				mTbScorePaint.setTextSize(9);
			}
			String tournamentCategory = "";
			// An id starting with any other letter leaves the category empty in the header.
			switch (matchId.charAt(0)) {
				case 'M':
				case 'Q':
					tournamentCategory = getContext().getString(R.string.men);
					break;
				case 'R':
				case 'L':
					tournamentCategory = getContext().getString(R.string.women);
					break;
				case 'B':
					tournamentCategory = getContext().getString(R.string.boys);
					break;
				case 'G':
					tournamentCategory = getContext().getString(R.string.girls);
					break;
			}
			
			String name = "";
			if (courtName != null && courtName.length() != 0) {
				name = courtName + " - ";
			}
			
			if (this.feedType == MatchViewFeedType.LiveFeed) {
				Bitmap statsButton = BitmapFactory.decodeResource(resources, R.drawable.stats_button);
				statsButton = scaleBitmap(statsButton, bitmapScale);
				// Drawn in pixels before the canvas is scaled, because this bitmap is already
				// sized by bitmapScale; after the scale, every coordinate is in 320x130 design
				// units.
				canvas.drawBitmap(statsButton, 259 * displayScale, 4 * displayScale, null);
				
				canvas.scale(displayScale, displayScale);
			} else {
				canvas.scale(displayScale, displayScale);
			}
			
			// Any exception, such as a short record, a bad number or a missing flag asset, stops
			// the rest of this frame silently; whatever was already drawn stays.
			try {
				boolean isDoubles = matchData[(feedType == MatchViewFeedType.StatsFeed ? 3 : 2)].equals("1");
				if (this.feedType == MatchViewFeedType.LiveFeed) {
					// The header reads "court - category - round", with the round name taken from
					// field 53. The returned paint is used again for ellipsize, which cuts any
					// overflow past 242 units at the end. The baseline at 12 plus the text size
					// puts the top of the text near y 12.
					String tourTag = String.format("%s%s - %s", name, tournamentCategory, PTLApplication.getPTLApplication(this.getContext().getApplicationContext()).constants.getRoundName(matchData[53]));
					TextPaint p = Constants.getPaintForWidthWithMinTextSize(tourTag, mHeaderPaint, 8, 242);
					canvas.drawText(TextUtils.ellipsize(tourTag, p, 242, TruncateAt.END).toString(), 13, 12 + p.getTextSize(), p);

					//servings, sets' scores and player names
					canvas.drawText(matchData[23], setsNumber == 5 ? 216 : 221, (setsNumber == 5 ? 45 : 42) + mBigScorePaint.getTextSize(), mBigScorePaint);
					// Each column pairs a top-row field with the following bottom-row field:
					// 23/24, 25/26, 27/28, 29/30 and, for five sets, 31/32 and 33/34.
					canvas.drawText(matchData[25], setsNumber == 5 ? 239 : 252, (setsNumber == 5 ? 45 : 42) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[27], setsNumber == 5 ? 256 : 278, (setsNumber == 5 ? 45 : 42) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[29], setsNumber == 5 ? 273 : 304, (setsNumber == 5 ? 45 : 42) + mBigScorePaint.getTextSize(), mBigScorePaint);
					if(setsNumber == 5)
					{
						canvas.drawText(matchData[31], 291, 45 + mBigScorePaint.getTextSize(), mBigScorePaint);
						canvas.drawText(matchData[33], 308, 45 + mBigScorePaint.getTextSize(), mBigScorePaint);
					}
					
					canvas.drawText(matchData[24], setsNumber == 5 ? 216 : 221, (setsNumber == 5 ? 75 : 72) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[26], setsNumber == 5 ? 239 : 252, (setsNumber == 5 ? 75 : 72) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[28], setsNumber == 5 ? 256 : 278, (setsNumber == 5 ? 75 : 72) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[30], setsNumber == 5 ? 273 : 304, (setsNumber == 5 ? 75 : 72) + mBigScorePaint.getTextSize(), mBigScorePaint);
					if(setsNumber == 5)
					{
						canvas.drawText(matchData[32], 291, 75 + mBigScorePaint.getTextSize(), mBigScorePaint);
						canvas.drawText(matchData[34], 308, 75 + mBigScorePaint.getTextSize(), mBigScorePaint);
					}
					
					//tie breaks
					if(matchData[35].length() > 0)
						try
						{
							// Fields 35–39 hold tie-breaks for the column pairs from 25/26 onward.
							// Each one is drawn beside the lower score of its pair: scores 6 and 7
							// put it at y 46 on the top row, while 7 and 6 or equal scores put it
							// at 77. A non-numeric score skips only that tie-break.
							int top = Integer.parseInt(matchData[25]) < Integer.parseInt(matchData[26]) ? 46 : 77;
							canvas.drawText(matchData[35], setsNumber == 5 ? 246 : 262, top, mTbScorePaint);
						}
						catch (Exception e){}
					if(matchData[36].length() > 0)
						try
						{
							int top = Integer.parseInt(matchData[27]) < Integer.parseInt(matchData[28]) ? 46 : 77;
							canvas.drawText(matchData[36], setsNumber == 5 ? 263 : 288, top, mTbScorePaint);
						}
						catch (Exception e){}
					if(matchData[37].length() > 0)
					{
						try
						{
							int top = Integer.parseInt(matchData[29]) < Integer.parseInt(matchData[30]) ? 46 : 77;
							canvas.drawText(matchData[37], setsNumber == 5 ? 280 : 314, top, mTbScorePaint);
						}
						catch (Exception e){}
					}
					if(setsNumber == 5)
					{
						if(matchData[38].length() > 0)
							try
							{
								int top = Integer.parseInt(matchData[31]) < Integer.parseInt(matchData[32]) ? 46 : 77;
								canvas.drawText(matchData[38], 298, top, mTbScorePaint);
							}
							catch (Exception e){}
						if(matchData[39].length() > 0)
							try
							{
								int top = Integer.parseInt(matchData[33]) < Integer.parseInt(matchData[34]) ? 46 : 77;
								canvas.drawText(matchData[39], 315, top, mTbScorePaint);
							}
							catch (Exception e){}
					}
					
					// One rectangle is reused for every flag box.
					android.graphics.Rect dest = new android.graphics.Rect();			
					float topY1, topY2;
					// Doubles partners sit at fixed rows 52 and 82 with flags from fields 20 and
					// 22. The first players then move up to 39 and 69, so each side shows two
					// lines; singles names sit at 46 and 76.
					if (isDoubles) {
						canvas.drawText(String.format("%s %s", matchData[13], matchData[14]), 37, 52 + mPlayerPaint.getTextSize(), mPlayerPaint);
						canvas.drawText(String.format("%s %s", matchData[17], matchData[18]), 37, 82 + mPlayerPaint.getTextSize(), mPlayerPaint);
						
						// The assignment inside set makes topY1 52, so the flag box spans y 54–65
						// beside the partner's name; topY1 is overwritten just below.
						bmp = decodeFlag(matchData[20]);		dest.set(20, (int)(topY1 = 52) + 2, 31, (int)topY1 + 13);		drawBitmap(bmp, canvas, dest, null);
						bmp = decodeFlag(matchData[22]);		dest.set(20, (int)(topY2 = 82) + 2, 31, (int)topY2 + 13);		drawBitmap(bmp, canvas, dest, null);
						
						topY1 = 39;
						topY2 = 69;
					} else {
						topY1 = 46;
						topY2 = 76;
					}
					// Names join fields 11+12 and 15+16 with a space; their flags come from fields
					// 19 and 21.
					canvas.drawText(String.format("%s %s", matchData[11], matchData[12]), 37, topY1 + mPlayerPaint.getTextSize(), mPlayerPaint);
					canvas.drawText(String.format("%s %s", matchData[15], matchData[16]), 37, topY2 + mPlayerPaint.getTextSize(), mPlayerPaint);
					bmp = decodeFlag(matchData[19]);		dest.set(20, (int)topY1 + 2, 31, (int)topY1 + 13);		drawBitmap(bmp, canvas, dest, null);
					bmp = decodeFlag(matchData[21]);		dest.set(20, (int)topY2 + 2, 31, (int)topY2 + 13);		drawBitmap(bmp, canvas, dest, null);
					
					
					//time and status
					mFooterPaint.setTextAlign(Align.RIGHT);
					// The time from field 43 is inserted into the resource format string and
					// right-aligned at x 317.
					canvas.drawText(String.format(getContext().getString(R.string.time), matchData[43]), 317, 103 + mFooterPaint.getTextSize(), mFooterPaint);
					// The footer paint is shared, so it is switched back to left alignment for the
					// status line.
					mFooterPaint.setTextAlign(Align.LEFT);
					
					//fit the status message into the footer width
					final String footInfo = this.parseMessage(matchData[42]);
					TextPaint fp = Constants.getPaintForWidthWithMinTextSize(footInfo, mFooterPaint, 7, 220);
					// The status line is limited to 220 units and ellipsized at the end.
					canvas.drawText(TextUtils.ellipsize(footInfo, fp, 220, TruncateAt.END).toString(), 13, 113, fp);
					
					if (matchData[40].length() > 0) {
						// In this branch the index resolves to field 40.
						switch (matchData[(feedType == MatchViewFeedType.StatsFeed ? 45 : 40)].charAt(0)) {
							// '0' moves the dot to the first row and falls through to break. '1'
							// keeps the second row, '2' and '3' pick the partner rows 52 and 82,
							// and any other character puts the dot at y 0.
							case '0':
								topY2 = topY1;
							case '1':
								break;
							case '2':
								topY2 = 52;
								break;
							case '3':
								topY2 = 82;
								break;
							default:
								topY2 = 0;
								break;
						}
						
						//serving dot
						RectF oval = new RectF();
						// An 8-unit circle at x 3–11; e.g. singles with '1' gives topY2 76 and an
						// oval spanning y 79–87.
						oval.set(3, topY2 + 3, 11, topY2 + 11);
						Paint serving = new Paint();
						serving.setFlags(Paint.ANTI_ALIAS_FLAG);
						serving.setColor(0xFFFDD763);
						canvas.drawOval(oval, serving);
					}
					
					// Undoes the design scale, because the winner tick bitmap is not resized, so
					// its position is multiplied by displayScale instead.
					canvas.scale(1f / displayScale, 1f / displayScale);
					
					if(matchData[41].length() > 0)
					{
						// A field-41 value above 1 draws the tick: even values mark the top row at
						// 48 units and odd values the bottom row at 78, e.g. 2 is top and 3 is
						// bottom. A value of 0, 1 or a non-numeric value draws nothing.
						int winnerPlayer = 0;
						try{winnerPlayer = Integer.parseInt(matchData[41]);}catch (Exception e){}
						if (winnerPlayer > 1)
						{
							Bitmap winnerTick = BitmapFactory.decodeResource(resources, R.drawable.winner_tick);
							if (winnerPlayer % 2 == 0)
								canvas.drawBitmap(winnerTick, 2 * displayScale, 48 * displayScale, null);
							else
								canvas.drawBitmap(winnerTick, 2 * displayScale, 78 * displayScale, null);
						}
					}	
				} else {
					// The stats header is centered at x 160 within 270 units and takes its round
					// name from field 54.
					mHeaderPaint.setTextAlign(Align.CENTER);
					String tourTag = String.format("%s%s - %s", name, tournamentCategory, PTLApplication.getPTLApplication(this.getContext().getApplicationContext()).constants.getRoundName(matchData[54]));
					TextPaint p = Constants.getPaintForWidthWithMinTextSize(tourTag, mHeaderPaint, 8, 270);
					canvas.drawText(TextUtils.ellipsize(tourTag, p, 270, TruncateAt.END).toString(), 160, 12 + p.getTextSize(), p);

					//arrows
					Path mArrowPath = new Path();
					mArrowPath.reset();
					// Both flags are set here, so after the first stats-feed draw both arrow hit
					// areas in onTouchEvent are active.
					rightArrow = true;
					leftArrow = true;
					if(leftArrow)
					{
						// Chevrons spanning y 14–23: the left one points left at x 15.5, and the
						// right one points right at x 304.5.
						mArrowPath.moveTo(20, 14);
						mArrowPath.lineTo(15.5f, 18.5f);
						mArrowPath.lineTo(20, 23);
						canvas.drawPath(mArrowPath, mLinePaint);
					}
					mArrowPath.reset();
					if(rightArrow)
					{
						mArrowPath.moveTo(300, 14);
						mArrowPath.lineTo(304.5f, 18.5f);
						mArrowPath.lineTo(300, 23);
						canvas.drawPath(mArrowPath, mLinePaint);
					}
					
					//servings, sets' scores and player names
					canvas.drawText(matchData[28], setsNumber == 5 ? 216 : 221, (setsNumber == 5 ? 45 : 42) + mBigScorePaint.getTextSize(), mBigScorePaint);
					// The stats feed pairs columns as 28/29, 30/31, 32/33, 34/35 and, for five
					// sets, 36/37 and 38/39; in the three-set layout the bottom row sits at 73
					// instead of 72.
					canvas.drawText(matchData[30], setsNumber == 5 ? 239 : 252, (setsNumber == 5 ? 45 : 42) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[32], setsNumber == 5 ? 256 : 278, (setsNumber == 5 ? 45 : 42) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[34], setsNumber == 5 ? 273 : 304, (setsNumber == 5 ? 45 : 42) + mBigScorePaint.getTextSize(), mBigScorePaint);
					if(setsNumber == 5)
					{
						canvas.drawText(matchData[36], 291, 45 + mBigScorePaint.getTextSize(), mBigScorePaint);
						canvas.drawText(matchData[38], 308, 45 + mBigScorePaint.getTextSize(), mBigScorePaint);
					}
					
					canvas.drawText(matchData[29], setsNumber == 5 ? 216 : 221, (setsNumber == 5 ? 75 : 73) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[31], setsNumber == 5 ? 239 : 252, (setsNumber == 5 ? 75 : 73) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[33], setsNumber == 5 ? 256 : 278, (setsNumber == 5 ? 75 : 73) + mBigScorePaint.getTextSize(), mBigScorePaint);
					canvas.drawText(matchData[35], setsNumber == 5 ? 273 : 304, (setsNumber == 5 ? 75 : 73) + mBigScorePaint.getTextSize(), mBigScorePaint);
					if(setsNumber == 5)
					{
						canvas.drawText(matchData[37], 291, 75 + mBigScorePaint.getTextSize(), mBigScorePaint);
						canvas.drawText(matchData[39], 308, 75 + mBigScorePaint.getTextSize(), mBigScorePaint);
					}
					
					//tie breaks
					if(matchData[40].length() > 0)
						try
						{
							// Tie-break fields 40–44 match the column pairs from 30/31 onward,
							// using the same lower-score rule as the live feed.
							int top = Integer.parseInt(matchData[30]) < Integer.parseInt(matchData[31]) ? 46 : 77;
							canvas.drawText(matchData[40], setsNumber == 5 ? 246 : 262, top, mTbScorePaint);
						}
						catch (Exception e){}
					if(matchData[41].length() > 0)
						try
						{
							int top = Integer.parseInt(matchData[32]) < Integer.parseInt(matchData[33]) ? 46 : 77;
							canvas.drawText(matchData[41], setsNumber == 5 ? 263 : 288, top, mTbScorePaint);
						}
						catch (Exception e){}
					if(matchData[42].length() > 0)
					{
						try
						{
							int top = Integer.parseInt(matchData[34]) < Integer.parseInt(matchData[35]) ? 46 : 77;
							canvas.drawText(matchData[42], setsNumber == 5 ? 280 : 314, top, mTbScorePaint);
						}
						catch (Exception e){}
					}
					if(setsNumber == 5)
					{
						if(matchData[43].length() > 0)
							try
							{
								int top = Integer.parseInt(matchData[36]) < Integer.parseInt(matchData[37]) ? 46 : 77;
								canvas.drawText(matchData[43], 298, top, mTbScorePaint);
							}
							catch (Exception e){}
						if(matchData[44].length() > 0)
							try
							{
								int top = Integer.parseInt(matchData[38]) < Integer.parseInt(matchData[39]) ? 46 : 77;
								canvas.drawText(matchData[44], 315, top, mTbScorePaint);
							}
							catch (Exception e){}
					}
					
					android.graphics.Rect dest = new android.graphics.Rect();	
					float topY1, topY2;
					if (isDoubles) {
						// Doubles names come from fields 14+15 and 18+19 with flags 25 and 27; the
						// first players use 12+13 and 16+17 with flags 24 and 26.
						canvas.drawText(String.format("%s %s", matchData[14], matchData[15]), 37, 52 + mPlayerPaint.getTextSize(), mPlayerPaint);
						canvas.drawText(String.format("%s %s", matchData[18], matchData[19]), 37, 82 + mPlayerPaint.getTextSize(), mPlayerPaint);
						
						bmp = decodeFlag(matchData[25]);		dest.set(20, (int)(topY1 = 52) + 2, 31, (int)topY1 + 13);		drawBitmap(bmp, canvas, dest, null);
						bmp = decodeFlag(matchData[27]);		dest.set(20, (int)(topY2 = 82) + 2, 31, (int)topY2 + 13);		drawBitmap(bmp, canvas, dest, null);
						
						topY1 = 39;
						topY2 = 69;
					} else {
						topY1 = 46;
						topY2 = 76;
					}
					canvas.drawText(String.format("%s %s", matchData[12], matchData[13]), 37, topY1 + mPlayerPaint.getTextSize(), mPlayerPaint);
					canvas.drawText(String.format("%s %s", matchData[16], matchData[17]), 37, topY2 + mPlayerPaint.getTextSize(), mPlayerPaint);
					bmp = decodeFlag(matchData[24]);		dest.set(20, (int)topY1 + 2, 31, (int)topY1 + 13);		drawBitmap(bmp, canvas, dest, null);
					bmp = decodeFlag(matchData[26]);		dest.set(20, (int)topY2 + 2, 31, (int)topY2 + 13);		drawBitmap(bmp, canvas, dest, null);
					
					
					//time and status
					mFooterPaint.setTextAlign(Align.RIGHT);
					// The stats feed takes the time from field 48 and the status from field 47.
					canvas.drawText(String.format(getContext().getString(R.string.time), matchData[48]), 317, 103 + mFooterPaint.getTextSize(), mFooterPaint);
					mFooterPaint.setTextAlign(Align.LEFT);
					
					//fit the status message into the footer width
					String footInfo = this.parseMessage(matchData[47]);
					TextPaint fp = Constants.getPaintForWidthWithMinTextSize(footInfo, mFooterPaint, 7, 220);
					canvas.drawText(TextUtils.ellipsize(footInfo, fp, 220, TruncateAt.END).toString(), 13, 113, fp);
					
					if (matchData[(feedType == MatchViewFeedType.StatsFeed ? 45 : 40)].length() > 0) {
						// The serve field is 45 in this branch, with the same row mapping as the
						// live feed.
						switch (matchData[45].charAt(0)) {
							case '0':
								topY2 = topY1;
							case '1':
								break;
							case '2':
								topY2 = 52;
								break;
							case '3':
								topY2 = 82;
								break;
							default:
								topY2 = 0;
								break;
						}
						
						//serving dot
						RectF oval = new RectF();
						oval.set(3, topY2 + 3, 11, topY2 + 11);
						Paint serving = new Paint();
						serving.setFlags(Paint.ANTI_ALIAS_FLAG);
						serving.setColor(0xFFFDD763);
						canvas.drawOval(oval, serving);
					}
					
					canvas.scale(1f / displayScale, 1f / displayScale);
					
					// The winner comes from field 46, with the same even-top, odd-bottom rule.
					if(matchData[46].length() > 0)
					{
						int winnerPlayer = 0;
						try{winnerPlayer = Integer.parseInt(matchData[46]);}catch (Exception e){}
						if (winnerPlayer > 1)
						{
							Bitmap winnerTick = BitmapFactory.decodeResource(resources, R.drawable.winner_tick);
							if (winnerPlayer % 2 == 0)
								canvas.drawBitmap(winnerTick, 2 * displayScale, 48 * displayScale, null);
							else
								canvas.drawBitmap(winnerTick, 2 * displayScale, 78 * displayScale, null);
						}
					}	
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Listeners are notified in registration order; adding one twice notifies it twice, and remove
	 * drops one occurrence.
	 */
	private ArrayList<MatchViewArrowTouchListener> _listeners = new ArrayList<MatchViewArrowTouchListener>();
    public void addEventListener(MatchViewArrowTouchListener listener)  {
       _listeners.add(listener);
    }
    public void removeEventListener(MatchViewArrowTouchListener listener)   {
       _listeners.remove(listener);
    }
    /**
     * Called from onTouchEvent; direction is 1 for the left arrow and 2 for the right. Every
     * listener runs synchronously before the touch handler returns.
     */
    private void fireMatchViewArrowTouchEvent(int direction) {
    	MatchViewArrowTouchEvent event = new MatchViewArrowTouchEvent(this, direction);
       	Iterator<MatchViewArrowTouchListener> i = _listeners.iterator();
       	while(i.hasNext())  {
       		i.next().onMatchViewArrowTouch(event);
     }
   }	
    
    /**
     * Implemented by callers of addEventListener that want to receive arrow taps from the stats
     * feed.
     */
    public interface MatchViewArrowTouchListener {
    	public void onMatchViewArrowTouch(MatchViewArrowTouchEvent event);
    }
    
    /**
     * As a non-static inner class, each event also holds a reference to the enclosing MatchView,
     * besides the source passed to EventObject.
     */
    public class MatchViewArrowTouchEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		private int direction;
		public int getDirection() {
			return direction;
		}

		public MatchViewArrowTouchEvent(Object source, int direction) {
			super(source);
			this.direction = direction;
		}
    }
}
