package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeType;

/**
 * Delegates the resizing logic to the appropriate helper class based on the ad type.
 */
public class ResizeStrategy
{
    /**
     * Only one resizer is expected to be non-null after resize(), because the branch that runs
     * clears the other one.
     */
    private static final SDKLogger LOGGER = SDKLogger.getInstance(ResizeStrategy.class);

    private boolean isResized = false;
    private MRAIDView mraidView;
    private OverlayResizer overlayResizer;
    private InlineResizer inlineResizer;

    /**
     * Constructs a new <code>ResizeStrategy</code> instance. The created helper will apply any
     * resize operations on the {@link MRAIDView} instance given in the constructor.
     *
     * @param mraidView an <code>MRAIDView</code> instance
     */
    public ResizeStrategy(MRAIDView mraidView)
    {
        this.mraidView = mraidView;
    }

    /**
     * Closes the resized component, if any, and restores the {@link MRAIDView} to its original
     * state. Returns <code>null</code> if there is no resized view to be closed.
     *
     * @return an instance of <code>LayoutParams</code> representing the original state of {@link
     * MRAIDView} prior the resize or <code>null</code> if there isn't a resized view to be closed
     */
    public ViewGroup.LayoutParams closeResize()
    {
        // The overlay resizer is checked first, and the first resizer found decides the result.
        // isResized is cleared and the closed resizer is dropped, so a later close finds nothing.
        this.isResized = false;
        if (this.overlayResizer != null)
        {
            ViewGroup.LayoutParams originalParams = this.overlayResizer.closeResize();
            this.overlayResizer = null;
            return originalParams;
        }
        if (this.inlineResizer != null)
        {
            ViewGroup.LayoutParams originalParams = this.inlineResizer.closeResize();
            this.inlineResizer = null;
            return originalParams;
        }

        return null;
    }

    /**
     * Resizes the MRAIDView based on the given parameters.
     *
     * @param adType the ad type of the <code>MRAIDView</code> instance
     * @param resizeProperties the resize properties
     */
    public void resize(final AdType adType, final ResizeProperties resizeProperties)
    {
        try
        {
            // Only a successful resize leaves one resizer, so this tells whether an overlay is shown
            // before validation below may create a new one.
            final boolean overlayShown = this.isResized && this.overlayResizer != null;
            // based on the ad type, the appropriate resizer class will be instantiated
            BannerResizeProperties bannerResizeProperties = null;
            // The ad type picks the resizer that validates the request: ORMMA and GARVEVO_SIMPLE
            // validate inline, MRAID validates as overlay. Any other type only logs and leaves
            // bannerResizeProperties null.
            switch (adType)
            {
                case ORMMA:
                case GARVEVO_SIMPLE:
                    if (this.inlineResizer == null)
                    {
                        this.inlineResizer = new InlineResizer(this.mraidView);
                    }
                    this.inlineResizer.setResizeProperties(resizeProperties);
                    bannerResizeProperties = this.inlineResizer.validateResize();
                    break;
                case MRAID:
                    if (this.overlayResizer == null)
                    {
                        this.overlayResizer = new OverlayResizer(this.mraidView);
                    }
                    this.overlayResizer.setResizeProperties(resizeProperties);
                    bannerResizeProperties = this.overlayResizer.validateResize();
                    break;

                default:
                    LOGGER.d("Resize is not supported for " + adType.name() + " types.");
                    break;
            }

            // The view's listener gets the validated properties and may answer with its own resize
            // type and animation duration.
            BannerResizeBehavior newBannerResizeBehavior = new BannerResizeBehavior(
                this.mraidView.notifyWillResize(bannerResizeProperties));

            // get the resize type that should be used
            if (newBannerResizeBehavior.getResizeType() == null)
            {
                newBannerResizeBehavior.setResizeType(bannerResizeProperties.getResizeType());
            }
            // The chosen resize type, not the ad type, decides which resizer performs the resize.
            // The other resizer reference is dropped so closeResize() reaches the active one; a
            // shown overlay is closed first.
            if (newBannerResizeBehavior.getResizeType().equals(BannerResizeType.INLINE))
            {
                if (this.inlineResizer == null)
                {
                    this.inlineResizer = new InlineResizer(this.mraidView);
                }
                // The validated type is the source and the listener's type is the target, so the
                // sizes are converted when the listener switches modes.
                this.inlineResizer.setResizeProperties(convertResizeProperties(
                    bannerResizeProperties.getResizeType(), newBannerResizeBehavior, resizeProperties));
                // close overlays
                if (overlayShown)
                {
                    this.overlayResizer.closeResize();
                }
                this.overlayResizer = null;
                this.inlineResizer.resize();
            }
            else
            {
                if (this.overlayResizer == null)
                {
                    this.overlayResizer = new OverlayResizer(this.mraidView);
                }
                this.overlayResizer.setResizeProperties(convertResizeProperties(
                    bannerResizeProperties.getResizeType(), newBannerResizeBehavior, resizeProperties));
                // The overlay path validates again with the converted properties, so a converted
                // request that breaks overlay limits throws ResizeException before anything is
                // shown.
                this.overlayResizer.validateResize();
                // close inline resizer
                this.inlineResizer = null;
                this.overlayResizer.resize();
            }
            // This is reached only when the resize call returned without throwing.
            this.isResized = true;
        }
        catch (ResizeException exception)
        {
            // An earlier successful resize is undone before the error is logged and an error event
            // for the "resize" action is fired into the creative.
            if (this.isResized)
            {
                this.closeResize();
            }

            LOGGER.w("Failed to resize.", exception);
            this.mraidView.injectJavaScriptIntoWebView(
                JavaScriptLibrary.getFireErrorEventJS(exception.getMessage(), "resize"));
        }
    }

    /**
     * Returns whether the banner has been resized.
     *
     * @return <code>true</code> if the banner has been resized, <code>false</code> otherwise
     */
    public boolean isBannerResized()
    {
        return this.isResized;
    }

    /**
     * Converts the resize properties.
     *
     * @param sourceResizeType the resize type of the validated resize properties
     * @param bannerResizeBehavior the banner resize behavior
     * @param resizeProperties the current resize properties
     * @return The converted <code>ResizeProperties</code>.
     */
    private ResizeProperties convertResizeProperties(BannerResizeType sourceResizeType,
        BannerResizeBehavior bannerResizeBehavior, ResizeProperties resizeProperties)
    {
        // The source is the type the request was validated for, and the target is the type
        // the listener chose.
        BannerResizeType targetResizeType = bannerResizeBehavior.getResizeType();
        final long durationMillis = bannerResizeBehavior.getAnimationDuration();

        WindowManager wm =
            (WindowManager) this.mraidView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Density comes from the default display. For example, 2.0 on a screen with two pixels per
        // density-independent unit.
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        final float density = displayMetrics.density;
        ResizeProperties convertedResizeProperties = null;

        if (sourceResizeType.equals(BannerResizeType.INLINE))
        {
            if (targetResizeType.equals(BannerResizeType.OVERLAY))
            {
                convertedResizeProperties = new ResizeProperties();
                // -99999 is the value ResizedMRAID2View.computeBounds treats as "no offset", so
                // the overlay keeps the container's initial position.
                convertedResizeProperties.setOffsetX(-99999);
                convertedResizeProperties.setOffsetY(-99999);
                // Going from inline to overlay divides the sizes by density. For example, 600 x
                // 400 at density 2.0 becomes 300 x 200.
                convertedResizeProperties.setWidth((int) (resizeProperties.getWidth() / density));
                convertedResizeProperties.setHeight((int) (resizeProperties.getHeight() / density));
                // The close position is forced to TOP_RIGHT and offscreen placement is turned off
                // for the converted overlay.
                convertedResizeProperties.setCustomClosePosition(
                    ResizeProperties.ClosePosition.TOP_RIGHT);
                convertedResizeProperties.setAllowOffscrean(false);
                convertedResizeProperties.setAnimationDuration(durationMillis);

                return convertedResizeProperties;
            }
        }
        else if (sourceResizeType.equals(BannerResizeType.OVERLAY))
        {
            if (targetResizeType.equals(BannerResizeType.INLINE))
            {
                convertedResizeProperties = new ResizeProperties();
                // Going from overlay to inline multiplies the sizes by density. For example, 300
                // at density 2.0 becomes 600. Offsets are left unset, and the close position is
                // carried over.
                convertedResizeProperties.setWidth((int) (resizeProperties.getWidth() * density));
                convertedResizeProperties.setHeight((int) (resizeProperties.getHeight() * density));
                convertedResizeProperties.setCustomClosePosition(
                    resizeProperties.getCustomClosePosition());
                convertedResizeProperties.setAnimationDuration(durationMillis);

                return convertedResizeProperties;
            }
        }

        // When the type does not change, the caller's object itself is returned, with only its
        // animation duration replaced.
        resizeProperties.setAnimationDuration(durationMillis);
        return resizeProperties;
    }
}
