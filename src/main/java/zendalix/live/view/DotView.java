/*
 * Draws a horizontal row of round dot views with one dot highlighted, like a page indicator, and
 * reports taps on dots to registered listeners. drawDots rebuilds the children, and each dot is
 * tagged with its position. selectDot recolors the old and new dots. onClick reads a tapped dot's
 * tag and passes it through fireDotClickedEvent to every listener.
 */
package zendalix.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

public class DotView extends LinearLayout implements android.view.View.OnClickListener {
	/**
	 * Sizes and margins go straight into LayoutParams and setMargins, so they are pixels. With
	 * these defaults each dot takes 6 + 4 + 4 = 14 px of width, so three dots span 42 px.
	 */
	private int diameter = 6;
    private int marginLeft  = 4;
    private int marginRight = 4;
    private int colorActive = Color.WHITE;
    private int colorInactive = 0xFF555555;
    private int dotCount = 0;
    /**
     * Tracked separately from the children, so it survives drawDots and is re-applied by setColors
     * when it redraws.
     */
    private int selectedDotIndex = 0;
    private Context context;
    private ArrayList<DotClickedListener> _listeners = new ArrayList<DotClickedListener>();

    public DotView(Context context) {
        super(context);
        this.context = context;
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public int getDotCount() {
    	return dotCount;
    }
    
    /**
     * Every rebuilt dot starts inactive, and the highlight is not restored here. Use the
     * two-argument overload to rebuild and highlight in one call.
     */
    public void drawDots(int count) {
        removeAllViews();

        dotCount = count;

        for (int i = 0; i < count; i++) {
            Dot shape = new Dot(context, diameter, colorInactive);
            LayoutParams params = new LinearLayout.LayoutParams(diameter, diameter);
            params.setMargins(marginLeft, 0, marginRight, 0);

            shape.setOnClickListener(this);
            // The tag holds the dot's position, which onClick unboxes as the clicked index.
            shape.setTag(i);
            addView(shape, params);
        }
    }
    
    /**
     * Example: drawDots(3, 1) creates dots tagged 0, 1 and 2 and colors dot 1 active.
     */
    public void drawDots(int count, int currentIndex) {
    	this.drawDots(count);
    	this.selectDot(currentIndex);
    }

    public void selectDot(int index) {
    	// An index at or past the last child leaves both the current highlight and
    	// selectedDotIndex unchanged.
    	if( index >= this.getChildCount() ) {
    		return;
    	}
    	
        // Checked against the live children because drawDots may have rebuilt them with a
        // different count since the last selection.
        if (selectedDotIndex >= 0 && selectedDotIndex < this.getChildCount()) {
            ((Dot)(getChildAt(selectedDotIndex))).setColor(colorInactive);
        }

        selectedDotIndex = index;
        Dot dot = (Dot)(getChildAt(index));
        
        if( dot != null ) dot.setColor(colorActive);
    }
    
    public void selectNextDot() {
    	if( selectedDotIndex < dotCount-1 ) {
    		selectDot(selectedDotIndex + 1);
    	}
    }
    
    public void selectPrevDot() {
    	if( selectedDotIndex > 0 ) {
    		selectDot(selectedDotIndex - 1);
    	}
    }


    /**
     * Without redraw, existing dots keep their old colors until selectDot repaints the affected
     * ones.
     */
    public void setColors(int colorActive, int colorInactive, boolean redraw) {
        this.colorActive = colorActive;
        this.colorInactive = colorInactive;
        
        if( redraw ) {
            drawDots(dotCount, selectedDotIndex);
        }
    }

	public void clearLayout() {
		this.removeAllViews();
		this.dotCount = 0;
		this.selectedDotIndex = 0;
	}
	
	@Override
	public void onClick(View v) {
		fireDotClickedEvent((Integer) v.getTag());
	}

    public class Dot extends View {
        private ShapeDrawable drawable;
        private int color;    	

        public Dot(Context context, int diameter, int color) {
            super(context);
            this.color = color;

            drawable = new ShapeDrawable(new OvalShape());
            drawable.setBounds(0, 0, diameter, diameter);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            this.drawable.getPaint().setColor(color);
            this.drawable.draw(canvas);
        }

        public void setColor(int color) {
            this.color = color;
            // Requests a redraw so onDraw repaints the oval with the new color.
            invalidate();
        }
     }

	public class DotClickedEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		private int dotIndex;
		
		public int getDotIndex() {
			return this.dotIndex;
		}
		
		public DotClickedEvent(Object source, int dotIndex) {
			super(source);
			this.dotIndex = dotIndex;
		}
	}

	public void addEventListener(DotClickedListener listener) {
		this._listeners.add(listener);
	}
	
	public void removeEventListener(DotClickedListener listener) {
		this._listeners.remove(listener);
	}
	
	private void fireDotClickedEvent(int dotIndex) {
		
		DotClickedEvent event  = new DotClickedEvent(this, dotIndex);
		Iterator<DotClickedListener>listeners = _listeners.iterator();
		
		while( listeners.hasNext() ){
			// Listeners are called synchronously in the order they were added.
			listeners.next().onDotClicked(event);
		}
	}


	public void setMargins() {
	}

	public interface DotClickedListener {
		public void onDotClicked(DotClickedEvent event);
	}

}
