/*
 * Moves an ad view out of its place in the layout into a full-screen container inside the activity
 * content frame, and puts it back when closed. createResizedView validates the request, works out
 * pixel bounds and builds a close region before it touches the view hierarchy. It then leaves this
 * view as a same-sized placeholder at the ad's old child index. resize(properties) and
 * onOrientationChanged reposition the moved ad in that container. closeResize uses the placeholder
 * to restore the ad and its earlier size. The ad's script is told the new state and size after
 * each step.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnit;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;

public class ResizedMRAID2View extends FrameLayout implements Resizable
{
    private static final SDKLogger LOGGER = SDKLogger.getInstance(ResizedMRAID2View.class);

    /**
     * Fixed view ids. closeResize uses them to find the placeholder and the background container
     * from the ad's root view.
     */
    private static final int PLACEHOLDER_ID = 100;
    private static final int BACKGROUND_ID = 101;
    /**
     * Compared against the raw requested width and height, before any density scaling.
     */
    private static final int MINIMUM_SIZE = 50;

    /**
     * The last accepted request. notifyResize reports its width and height, and
     * onOrientationChanged reapplies it.
     */
    private ResizeProperties resizeProperties;
    private View defaultCloseArea;
    /**
     * Child index the ad had in its original parent. The placeholder takes this index, and the ad
     * returns to it on close.
     */
    private int indexOfMraidView;
    /**
     * The ad's pixel width and height before the first resize. They are used to restore the ad and
     * to report its size on close.
     */
    private ViewGroup.LayoutParams beforeResizeParams;
    /**
     * Container offsets read from the ad at each resize. Requested offsets are added to these, not
     * to the last position.
     */
    private int initialOffsetX;
    private int initialOffsetY;
    /**
     * Final top-left position in pixels inside the content frame, after any clamping by
     * getViewsLayoutPosition.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Resized width and height in pixels. The value -1 in the request means the full width or
     * height of the parent.
     */
    private int resizedWidth;
    private int resizedHeight;
    /**
     * Full-screen RelativeLayout added to the content frame. It holds the ad and the close region
     * while the ad is resized.
     */
    private RelativeLayout resizedAdContainer;
    private FrameLayout contentView;
    private MRAIDView mraidView;

    /**
     * Private so that only createResizedView builds instances. The ad must already be attached,
     * because the content frame is looked up from its root view here.
     */
    private ResizedMRAID2View(final MRAIDView mraidView)
    {
        super(mraidView.getContext());
        this.contentView = mraidView.getRootView()
                                                  .findViewById(android.R.id.content);
        this.mraidView = mraidView;
    }

    @Override
    public View getMraidView()
    {
        return this.mraidView;
    }

    /**
     * Returns the layout params before resizing the view.
     *
     * @return before resize params
     */
    public ViewGroup.LayoutParams getBeforeResizeParams()
    {
        return this.beforeResizeParams;
    }

    /**
     * Returns the child index of the <code>MRAIDView</code> instance.
     *
     * @return the child index of the <code>MRAIDView</code> instance
     */
    public int getIndexOfMraidView()
    {
        return this.indexOfMraidView;
    }

    /**
     * Looks up the placeholder and container again by id instead of relying on fields. The ad is
     * restored only when the placeholder is found. beforeResizeParams is returned either way.
     */
    @Override
    public ViewGroup.LayoutParams closeResize()
    {
        FrameLayout content = this.mraidView.getRootView()
                                                         .findViewById(android.R.id.content);
        FrameLayout placeholder = this.mraidView.getRootView()
                                                              .findViewById(PLACEHOLDER_ID);
        ViewGroup resizedContainer = this.mraidView.getRootView()
                                                                     .findViewById(BACKGROUND_ID);
        // Hidden first, so the close region stops showing even when no placeholder is found below.
        this.defaultCloseArea.setVisibility(View.GONE);

        if (placeholder != null)
        {
            ViewGroup placeholderParent = (ViewGroup) placeholder.getParent();
            // The ad must leave the resized container before it is added to another parent,
            // because Android rejects adding a view that already has a parent.
            resizedContainer.removeView(this.mraidView);
            content.removeView(resizedContainer);

            // Sets the ad back to its pre-resize pixel size before it is put back in the layout.
            this.mraidView.resetLayout(this.beforeResizeParams.width, this.beforeResizeParams.height);

            // Inserting at the placeholder's index pushes the placeholder one slot later. Example:
            // with the placeholder at 2, the ad goes to 2 and the placeholder moves to 3. Removing
            // the placeholder then leaves the ad at 2. placeholderParent was captured before this
            // removal.
            placeholderParent.addView(this.mraidView, this.indexOfMraidView);
            placeholderParent.removeView(placeholder);

            this.mraidView.setVisibility(VISIBLE);
            this.mraidView.setViewState(ViewState.DEFAULT);

            placeholderParent.invalidate();
            this.mraidView.requestLayout();
            placeholderParent.requestLayout();
            this.mraidView.invalidate();

            // Tells the script the view is back in the default state, with the size before the
            // resize given in pixels.
            JSBridgeInjectionBuilder jsBridgeInjectionBuilder =
                this.mraidView.getJsBridgeInjectionBuilderFactory()
                              .createJsBridgeInjectionBuilder();
            SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
            String varsString =
                jsBridgeInjectionBuilder
                    .appendState(ViewState.DEFAULT)
                    .appendSize(
                        sizeUnitFactory.getNewSizeUnit(this.beforeResizeParams.width, SizeUnitType.PIXEL),
                        sizeUnitFactory.getNewSizeUnit(this.beforeResizeParams.height, SizeUnitType.PIXEL))
                    .buildInjectionString();
            this.mraidView.injectJavaScriptIntoWebView(varsString);
        }
        return this.beforeResizeParams;
    }

    /**
     * Resizes an already moved view again. As in createResizedView, the container's initial
     * position is the base, so requested offsets do not add up over repeated resizes.
     */
    public void resize(ResizeProperties properties) throws ResizeException
    {
        // Runs the same checks as createResizedView, but on a view that has already been moved.
        // Offsets are recomputed from the current initial offsets so that a rotation can shift the
        // base.
        validateNewSize(properties);
        FrameLayout content = this.mraidView.getRootView()
                                                         .findViewById(android.R.id.content);
        this.initialOffsetX = this.mraidView.getInitialContainerOffsetX();
        this.initialOffsetY = this.mraidView.getInitialContainerOffsetY();

        RelativeLayout.LayoutParams resizedLayoutParams =
            computeBounds(properties, this, this.mraidView.getDensity(), content);

        // Out-of-bounds requests are rejected only when offscreen placement is not allowed.
        if(!properties.isAllowOffscrean() && (this.resizedWidth > content.getWidth() || this.resizedHeight > content.getHeight()))
        {
            throw new ResizeException("Resize params exceed maxSize bounds.");
        }

        // Built before any layout change, because it throws when the close button would land
        // outside the content frame.
        View defaultCloseArea = createCloseRegion(properties);
        // Kept only once both checks passed, so a rejected request is not applied again later.
        this.resizeProperties = properties;

        // The ad stays in resizedAdContainer, so only its size and margins change here.
        this.mraidView.setLayoutParams(resizedLayoutParams);

        // The old close region is removed so that only one region covers the ad.
        if (this.defaultCloseArea != null)
        {
            this.resizedAdContainer.removeView(this.defaultCloseArea);
        }
        this.defaultCloseArea = defaultCloseArea;
        this.resizedAdContainer.removeView(defaultCloseArea);
        this.resizedAdContainer.addView(this.defaultCloseArea);


        // The script is told the new size and position after the layout request.
        this.mraidView.requestLayout();
        notifyResize(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        // Only logs the offset. No relayout happens here; rotation is handled by
        // onOrientationChanged.
        super.onConfigurationChanged(newConfig);
        LOGGER.d("resize: onConfigurationChanged " + this.mraidView.getInitialContainerOffsetY());
    }

    /**
     * Records the requested width and height on the ad, then sends the resized state to its
     * script. Width and height go as DIP units taken straight from the request. The position goes
     * as PIXEL units taken from the final offsets.
     */
    private static void notifyResize(ResizedMRAID2View resizedView)
    {
        Controller.Dimensions dimensions = new Controller.Dimensions();
        // These are the unscaled request values, not resizedWidth and resizedHeight.
        dimensions.width = resizedView.resizeProperties.getWidth();
        dimensions.height = resizedView.resizeProperties.getHeight();
        resizedView.mraidView.setAfterResizeParams(dimensions);

        JSBridgeInjectionBuilder jsBridgeInjectionBuilder =
            resizedView.mraidView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        SizeUnit widthInCSSPixels =
            sizeUnitFactory.getNewSizeUnit(resizedView.resizeProperties.getWidth(), SizeUnitType.DIP);
        SizeUnit heightInCSSPixels =
            sizeUnitFactory.getNewSizeUnit(resizedView.resizeProperties.getHeight(), SizeUnitType.DIP);
        SizeUnit resizedViewXInCSSPixels =
            sizeUnitFactory.getNewSizeUnit(resizedView.offsetX, SizeUnitType.PIXEL);
        SizeUnit resizedViewYInCSSPixels =
            sizeUnitFactory.getNewSizeUnit(resizedView.offsetY, SizeUnitType.PIXEL);

        String varsString = jsBridgeInjectionBuilder.appendState(ViewState.RESIZED)
                                               .appendSize(widthInCSSPixels, heightInCSSPixels)
                                               .appendCurrentPosition(resizedViewXInCSSPixels,
                                                                      resizedViewYInCSSPixels,
                                                                      widthInCSSPixels,
                                                                      heightInCSSPixels)
                                               .buildInjectionString();
        resizedView.mraidView.injectJavaScriptIntoWebView(varsString);
        resizedView.mraidView.setViewState(ViewState.RESIZED);
    }

    /**
     * Fills the size and offset fields on the given view, then returns layout params positioned
     * within parent. Example: width 300 at density 2.0 gives 600 px. An offsetX of 10 with
     * initialOffsetX 40 gives 40 + 20 = 60. The value -99999 keeps the initial offset unchanged.
     */
    private static RelativeLayout.LayoutParams computeBounds(ResizeProperties properties, ResizedMRAID2View resizedMRAID2View,
        float density, View parent)
    {
        resizedMRAID2View.resizedWidth = (properties.getWidth() == -1) ? parent.getWidth() : (int) (properties.getWidth() * density);
        resizedMRAID2View.resizedHeight = (properties.getHeight() == -1) ? parent.getHeight() : (int) (properties.getHeight() * density);
        resizedMRAID2View.offsetX = (properties.getOffsetX() == -99999) ? resizedMRAID2View.initialOffsetX : resizedMRAID2View.initialOffsetX + (int) (properties.getOffsetX() * density);
        resizedMRAID2View.offsetY = (properties.getOffsetY() == -99999) ? resizedMRAID2View.initialOffsetY : resizedMRAID2View.initialOffsetY + (int) (properties.getOffsetY() * density);
        return resizedMRAID2View.getViewsLayoutPosition(properties, parent.getWidth(), parent.getHeight());
    }

    /**
     * Entry point for the first resize. All checks that can throw run before the hierarchy is
     * changed, so a rejected request leaves the ad where it was. The ad must have a parent
     * ViewGroup.
     */
    public static ResizedMRAID2View createResizedView(final ResizeProperties properties, final MRAIDView mraidView) throws ResizeException
    {
        validateNewSize(properties);

        ResizedMRAID2View resizedMRAID2View = new ResizedMRAID2View(mraidView);

        resizedMRAID2View.resizeProperties = properties;
        resizedMRAID2View.initialOffsetX = mraidView.getInitialContainerOffsetX();
        resizedMRAID2View.initialOffsetY = mraidView.getInitialContainerOffsetY();

        RelativeLayout.LayoutParams resizedLayoutParams =
            computeBounds(properties, resizedMRAID2View, mraidView.getDensity(), resizedMRAID2View.contentView);

        // The close region is placed using the offsets that computeBounds just computed and
        // clamped, so it must be built after computeBounds.
        resizedMRAID2View.defaultCloseArea = resizedMRAID2View.createCloseRegion(properties);

        if(!properties.isAllowOffscrean() && (resizedMRAID2View.resizedWidth > resizedMRAID2View.contentView.getWidth() ||
            resizedMRAID2View.resizedHeight > resizedMRAID2View.contentView.getHeight()))
        {
            throw new ResizeException( "Resize params exceed maxSize bounds.");
        }

        // Taken from the ad's current measured size before it is reparented.
        resizedMRAID2View.beforeResizeParams = new ViewGroup.LayoutParams(mraidView.getWidth(),
                                                             mraidView.getHeight());
        ViewGroup container = (ViewGroup) mraidView.getParent();

        // Finds the ad's position among its siblings. If the ad is not found, i ends equal to
        // childCount and the placeholder is appended at the end.
        int childCount = container.getChildCount();
        int i = 0;
        while (i < childCount)
        {
            View v = container.getChildAt(i);

            if (v == mraidView)
            {
                break;
            }

            i++;
        }
        resizedMRAID2View.indexOfMraidView = i;

        // The placeholder keeps the ad's slot and size in the original layout, so the surrounding
        // views do not shift. closeResize finds it by this id.
        resizedMRAID2View.setId(PLACEHOLDER_ID);
        container.addView(resizedMRAID2View,
                          i,
                          new ViewGroup.LayoutParams(mraidView.getWidth(),
                                                     mraidView.getHeight()));
        container.removeView(mraidView);

        resizedMRAID2View.resizedAdContainer = new RelativeLayout(mraidView.getContext());
        FrameLayout.LayoutParams backgroundLayoutParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                         ViewGroup.LayoutParams.MATCH_PARENT);
        resizedMRAID2View.resizedAdContainer.setId(BACKGROUND_ID);
        resizedMRAID2View.resizedAdContainer.setPadding(0, 0, 0, 0);
        // Margins from getViewsLayoutPosition place the ad inside the full-screen container. The
        // close region is added after the ad, so it is drawn on top of it.
        mraidView.setLayoutParams(resizedLayoutParams);
        resizedMRAID2View.resizedAdContainer.addView(mraidView);
        resizedMRAID2View.resizedAdContainer.addView(resizedMRAID2View.defaultCloseArea);
        resizedMRAID2View.contentView.addView(resizedMRAID2View.resizedAdContainer,
                                  backgroundLayoutParams);
        mraidView.requestLayout();
        notifyResize(resizedMRAID2View);
        return resizedMRAID2View;
    }

    /**
     * Rejects a width or height below 50 in the request's own units, before any scaling by
     * density.
     */
    private static void validateNewSize(ResizeProperties resizeProperties) throws ResizeException
    {
        if (resizeProperties.getWidth() < MINIMUM_SIZE ||
            resizeProperties.getHeight() < MINIMUM_SIZE)
        {
            throw new ResizeException("Creative can't have an area smaller than 50x50 pixels!");
        }
    }

    /**
     * Builds the layout params from resizedWidth and resizedHeight. When offscreen placement is
     * not allowed, it shifts the offsets back inside the parent and stores the result. Example:
     * parent width 1080, offsetX 900 and width 400 give extra -220, so offsetX becomes 680. A
     * negative offset is then raised to 0.
     */
    private RelativeLayout.LayoutParams getViewsLayoutPosition(ResizeProperties resizeProperties,
                                                               int parentWidth,
                                                               int parentHeight)
    {
        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(this.resizedWidth, this.resizedHeight);
        if(resizeProperties.isAllowOffscrean()){
            layoutParams.topMargin = this.offsetY;
            layoutParams.leftMargin = this.offsetX;
        }
        else{
            int extraXPixels = parentWidth - (this.offsetX + this.resizedWidth);
            if (extraXPixels < 0)
            {
                this.offsetX += extraXPixels;
            }

            if (this.offsetX < 0)
            {
                this.offsetX = 0;
            }

            int extraYPixels = parentHeight - (this.offsetY + this.resizedHeight);
            if (extraYPixels < 0)
            {
                this.offsetY += extraYPixels;
            }

            if (this.offsetY < 0)
            {
                this.offsetY = 0;
            }
            layoutParams.topMargin = this.offsetY;
            layoutParams.leftMargin = this.offsetX;
        }
        return layoutParams;
    }

    /**
     * Builds a half-transparent yellow overlay with the same size and position as the resized ad,
     * and puts a close button inside it. Tapping the button calls this view's closeResize.
     */
    private View createCloseRegion(ResizeProperties properties) throws ResizeException
    {
        RelativeLayout closeRegion = new RelativeLayout(getContext());
        ColorDrawable background = new ColorDrawable(Color.YELLOW);
        background.setAlpha(125);
        closeRegion.setBackgroundDrawable(background);
        // Uses the final, clamped offsets, so this method must run after computeBounds.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.resizedWidth, this.resizedHeight);
        layoutParams.topMargin = this.offsetY;
        layoutParams.leftMargin = this.offsetX;
        closeRegion.setLayoutParams(layoutParams);

        DefaultCloseArea defaultCloseArea = new DefaultCloseArea(getContext(), this.mraidView.getAdConfiguration(), false);
        RelativeLayout.LayoutParams buttonLayoutParams =
            new RelativeLayout.LayoutParams(defaultCloseArea.getLayoutParams().width,
                             defaultCloseArea.getLayoutParams().height);

        defaultCloseArea.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeResize();
            }
        });

        // The position rules place the button inside the overlay. buttonPosX and buttonPosY
        // compute the same corner in content-frame coordinates, only for the check below. Example
        // for TOP_RIGHT: offsetX 60, width 600 and button width 50 give x = 610.
        int buttonWidth = defaultCloseArea.getLayoutParams().width;
        int buttonHeight = defaultCloseArea.getLayoutParams().height;
        int buttonPosX = 0, buttonPosY = 0;
        switch (properties.getCustomClosePosition())
        {
            case BOTTOM_CENTER:
                buttonPosX = this.offsetX + (this.resizedWidth / 2) - (buttonWidth / 2);
                buttonPosY = this.offsetY + this.resizedHeight - buttonHeight;
                buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case BOTTOM_LEFT:
                buttonPosX = this.offsetX;
                buttonPosY = this.offsetY + this.resizedHeight - buttonHeight;
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                break;
            case BOTTOM_RIGHT:
                buttonPosX = this.offsetX + this.resizedWidth - buttonWidth;
                buttonPosY = this.offsetY + this.resizedHeight - buttonHeight;
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                break;
            case CENTER:
                buttonPosX = this.offsetX + (this.resizedWidth / 2) - (buttonWidth / 2);
                buttonPosY = this.offsetY + (this.resizedHeight / 2) - (buttonHeight / 2);
                buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                break;
            case TOP_CENTER:
                buttonPosX = this.offsetX + (this.resizedWidth / 2) - (buttonWidth / 2);
                buttonPosY = this.offsetY;
                buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            case TOP_LEFT:
                buttonPosX = this.offsetX;
                buttonPosY = this.offsetY;
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                break;
            case TOP_RIGHT:
                buttonPosX = this.offsetX + this.resizedWidth - buttonWidth;
                buttonPosY = this.offsetY;
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                break;
            default:
                buttonPosX = 0;
                buttonPosY = 0;
                break;
        }

        // The button's box is tested against a rectangle covering the whole content frame. If the
        // test fails, the request is rejected before the close region is used.
        Rectangle rectangle = new Rectangle(0, 0, this.contentView.getWidth(), this.contentView.getHeight());
        if(!rectangle.contains(buttonPosX, buttonPosY,buttonWidth,buttonHeight)){
            throw new ResizeException("The close button can't be outside of the screen!");
        }
        closeRegion.addView(defaultCloseArea, buttonLayoutParams);

        return closeRegion;
    }

    @Override
    public void setResizeProperties(ResizeProperties properties)
    {

    }

    @Override
    public BannerResizeProperties validateResize() throws ResizeException
    {
        return null;
    }

    @Override
    public void resize()
    {

    }

    @Override
    public void onOrientationChanged(int rotation) throws ResizeException
    {
        // Reapplies the last accepted properties. Offsets are measured from the container's
        // initial position, as updated for the rotation.
        resize(resizeProperties);
    }
}
