package com.ralnevan.android.jp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ralnevan.android.jp.widget.LoadingIndicator;
import com.ralnevan.android.utils.Logger;

/**
 * Class to generate a base of dialog with Ralnevan-style UI.
 * 
 */
public class JpBaseDialog extends Dialog {

    protected WebView            webView;
    protected RelativeLayout     contentLayout;
    protected RelativeLayout     overlayLayout;
    protected LinearLayout       rootLayout      = null;
    protected ImageButton        closeButton;
    protected boolean            cancelable      = false;
    protected boolean            wasFullscreen   = false;

    protected int                closeIconId;

    protected LoadingIndicator   loadingView;

    /**
     * Takes the theme from the parent activity's fullscreen flag, so the dialog keeps the parent's
     * status-bar state. The close icon is looked up by name at runtime and is 0 if the package has
     * no such drawable.
     */
    public JpBaseDialog(Context context) {
        super(context, resolveTheme(context));

        Resources r = context.getResources();
        closeIconId = r.getIdentifier("ralnevan_close_circle", "drawable",
                context.getPackageName());

        loadingView = new LoadingIndicator(context);
        loadingView.setVisibility(View.INVISIBLE);
    }

    private int dipToPixels(float dip) {
        Resources r = getContext().getResources();
        // Scales relative to a 1.5 density, not the usual 1.0 baseline. At density 3.0, 70dip
        // gives (3.0 / 1.5) * 70 = 140 px.
        double density = r.getDisplayMetrics().density / 1.5f;
        return (int) (density * dip);
    }

    /**
     * Utility method to choose a theme for the dialog.
     * 
     * @param context The context which would be used to look up the theme.
     */
    private static int resolveTheme(Context context) {
        int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        Activity act;
        // A non-Activity context is only logged and given the fullscreen theme. It is not rejected
        // here.
        try {
            act = (Activity) context;
        }
        catch (ClassCastException e) {
            Logger.error("JPBaseDialog", "Received context is not a activity.", e);
            return theme;
        }

        if (act.getWindow() == null) {
            Logger.warn("JPBaseDialog", "Parent activity is not visible.");
            return theme;
        }

        // Fullscreen parents keep Theme_Translucent_NoTitleBar_Fullscreen. Any other parent falls
        // back to the non-fullscreen translucent theme.
        boolean fullscreen = (act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

        if (fullscreen) {
            Logger.debug("JPBaseDialog", "The parent of Dialog is fullscreen.");
        }
        else {
            Logger.debug("JPBaseDialog", "The parent of Dialog is not fullscreen.");
            theme = android.R.style.Theme_Translucent_NoTitleBar;
        }

        return theme;
    }

    // The array of size of the dialog.
    // Index 0 : Width of 0 Degree Orientation Device
    //       1 : Width of 90 Degrees Orientation Device
    /**
     * The array of small-size-maximum dialog size (in dp).<br><br>
     * Index 0:Portrait<br>
     * Index 1:Landscape<br><br>
     * [280, 440] means that when the orientation in portrait,the dialog width will
     * fill the parent till 280dp and in landscape the width will be 440dp.
     */
    protected static float smallSizes[] = { 280.f, 440.f }; // width 280/440 x height 440/280

    /**
     * The array of large-size-maximum dialog size (in dp).<br><br>
     * Index 0:Portrait<br>
     * Index 1:Landscape<br><br>
     * [560, 880] means that when the orientation in portrait,the dialog width will
     * fill the parent till 560dp and in landscape the width will be 880dp.
     */
    protected static float largeSizes[] = { 560.f, 880.f }; // width 560/880 x height 880/560

    public static float[] getLargeSizes() {
        return largeSizes;
    }

    /**
     * Function to set the content of the view inside the dialog.
     * 
     * @param view The view to display to the dialog.
     * @param sizes The size of the dialog.
     */
    protected final void setupContentView(WebView view, float[] sizes) {
        WindowManager w = getWindow().getWindowManager();
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        float density = metrics.density;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        float dialogWidth = 0.f;
        float dialogHeight = 0.f;
        // Portrait is taken as width < height, and landscape swaps the two entries. A square
        // display counts as landscape.
        if (width < height) {
            dialogWidth = sizes[0];
            dialogHeight = sizes[1];
        }
        else {
            dialogWidth = sizes[1];
            dialogHeight = sizes[0];
        }

        // This adds 2 px on each side for the 2 px stroke and the 2 px web view margins, giving 4
        // px in total.
        float padding = 2 * 2;

        // A positive size becomes dp * density, rounded, plus padding. For example, 280dp at
        // density 2.0 gives 560 + 4 = 564 px. Zero or negative values pass through unchanged, so
        // FILL_PARENT (-1) and WRAP_CONTENT (-2) still work.
        LayoutParams layParam = new LayoutParams((int) (dialogWidth > 0 ? dialogWidth * density + 0.5f + padding
                : dialogWidth), (int) (dialogHeight > 0 ? dialogHeight * density + 0.5f + padding : dialogHeight));
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setLayoutParams(layParam);

        final GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                0xffffffff, 0xffffffff });
        grad.setCornerRadius(4);
        grad.setStroke(2, 0xFFffffff);
        contentLayout.setBackgroundDrawable(grad);

        // The id 1 must stay in step with the ALIGN_RIGHT and ALIGN_TOP rules below. Both rules
        // point at the same literal.
        contentLayout.setId(1); // referenced by the close button's layout rules

        // set overlay layout.
        overlayLayout = new RelativeLayout(getContext());
        overlayLayout.setGravity(Gravity.CENTER);
        // set background transparent
        overlayLayout.setBackgroundColor(0x99000000);
        overlayLayout.addView(contentLayout);
        // Taps on the dimmed area around the content go to OverlayClickListener.
        overlayLayout.setOnClickListener(new OverlayClickListener(this));

        // add overlay layout to the dialog.
        addContentView(overlayLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // set up close button listener.
        ImageButton ib = new ImageButton(getContext());
        ib.setImageResource(this.closeIconId);
        ib.setAdjustViewBounds(true);
        ib.setMaxHeight(this.dipToPixels(70));
        ib.setMaxWidth(this.dipToPixels(70));
        ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ib.setBackgroundResource(0);
        ib.setOnClickListener(new CloseButtonListener(this));

        this.closeButton = ib;

        // place the close button at the top right corner of the content layout.
        RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The button is a sibling of contentLayout inside overlayLayout. This lets the negative
        // margins push it past the content's corner without being clipped by the content.
        centered.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        centered.addRule(RelativeLayout.ALIGN_TOP, 1);

        // These negative top and right margins pull the button 30 dip outward, so it straddles the
        // top-right corner.
        centered.setMargins(0, this.dipToPixels(-30), this.dipToPixels(-30), 0);
        overlayLayout.addView(closeButton, centered);

        LayoutParams layoutParamWebView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParamWebView.setMargins(2, 2, 2, 2);

        // add webview.
        view.setLayoutParams(layoutParamWebView);

        contentLayout.addView(view);

        // add loading view.
        int px = (int) (40 * density);

        LayoutParams layoutParam = new LayoutParams(px, px);
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingView.setLayoutParams(layoutParam);
        contentLayout.addView(loadingView);
    }

    /**
     * show / hide loading view. <br /> as default, loading view is hidden.
     * 
     * @param visible boolean value whether loading view is visible or not.
     */
    public final void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        }
        else {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window w = getWindow();
        if (w == null) {
            Logger.debug("JPBaseDialog", "The dialog's activity is not visual.");
            return;
        }

        // The window's fullscreen flag is cleared while the dialog is visible and restored in
        // onStop. Only windows that were fullscreen at start get the flag back.
        this.wasFullscreen = (w.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (this.wasFullscreen) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Logger.debug("JPBaseDialog", "Dialog sets window as not-fullscreen.");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Window w = getWindow();
        if (w == null) {
            Logger.debug("JPBaseDialog", "The dialog's activity is not visual.");
            return;
        }

        if (this.wasFullscreen) {
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Logger.debug("JPBaseDialog", "Dialog sets window as fullscreen.");
            // Resetting the flag keeps a second onStop from adding fullscreen again.
            this.wasFullscreen = false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#setCancelable(boolean)
     */
    @Override
    public void setCancelable(boolean cancelable) {
        // The close button only exists after setupContentView has run. A value set before that is
        // still stored, but the button's visibility is left unchanged.
        this.cancelable = cancelable;
        if (this.closeButton != null) {
            if (this.cancelable) {
                this.closeButton.setVisibility(View.VISIBLE);
            }
            else {
                this.closeButton.setVisibility(View.INVISIBLE);
            }
        }
        // An outside touch follows the same cancelable setting as the back key.
        setCanceledOnTouchOutside(cancelable);
        super.setCancelable(cancelable);
    }

    @Override
    public void show() {
        // This assumes the dialog's context is a ContextWrapper whose base context is the
        // Activity. Any other context type throws instead of showing.
        Context context = ((ContextWrapper) getContext()).getBaseContext();
        if (context instanceof Activity == false) {
            throw new IllegalStateException("Context type is not Activity");
        }

        Activity activity = (Activity) context;
        // A finishing activity gets cancel() instead of show(), so cancel listeners still fire and
        // callers are not left waiting.
        if (activity == null || activity.isFinishing()) {
            // Dialog shall not open once the activity is finishing
            this.cancel();
        }
        else {
            super.show();
        }
    }
}
