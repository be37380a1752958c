/*
 * Base for each screen shown above the tab bar. It owns a scrolling table that subclasses fill,
 * plus shared helpers for loading dialogs, keyboard handling, endless scrolling, a network warning
 * strip and a timed message banner. The host FCTabBarManager, which must be the Context, calls
 * startView. That runs initView on the first show (or on every show or refresh when asked), then
 * viewWillAppear, which checks payment through FCPayer and calls loadView on the UI thread.
 * Subclasses override loadView, getMore, onRefresh and photoPickerListener. runOnUiThread and
 * showSoftKeyboard use the activity without a null check, so setActivity must be called before the
 * view is shown.
 */
package com.ixtarel.clubfour.views.tabbar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.ixtarel.clubfour.classes.FCPagination;
import com.ixtarel.clubfour.classes.subclasses.FCScrollView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdown;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.socket.MessageEvent;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.OkHttpClient;

@SuppressLint("ViewConstructor")
public class FCTabView extends FCView implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Set on each startView call; getSender reads its "sender" entry.
     */
    private Map<String, Object> parameters;
    protected String parent = "";
    private FCTextView feedView;
    private String title = "";
    /**
     * When true, startView re-runs initView on every show instead of only the first.
     */
    private boolean initViewOnShow = false;
    private boolean viewInit = false;
    private Handler handler;
    private Runnable runnable;

    protected FCTabBarManager parentView;
    protected Context context;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TableLayout table;
    protected FCScrollView scrollView;
    protected FCPagination pagination = new FCPagination(new ArrayList<>(), 10);
    /**
     * Guards getMore so that reaching the bottom starts only one load; stopGetMore clears it.
     */
    protected boolean isLoadingMore = false;
    //EndLess scroll
    protected boolean enableLoadingMore = false;

    public Picasso picasso;
    protected ProgressDialog loading;

    private FCTextView networkView;
    /**
     * Updated from network messages in onMessageEvent. addLoadMore skips loading while it is
     * false.
     */
    private boolean networkStatus = true;

    private boolean showVipButton;
    protected AppCompatActivity activity;

    public FCTabView(Context context, int width, int height, String title) {
        this(context, width, height, title, false, false);
    }

    public FCTabView(Context context, int width, int height, String title, boolean showVipButton, boolean enableRefresh) {
        super();

        // Throws ClassCastException unless the context is the tab bar host.
        parentView = (FCTabBarManager) context;
        this.context = context;
        this.width = width;
        this.height = height;

        this.title = title;
        this.showVipButton = showVipButton;

        // Each tab gets its own Picasso instance, backed by a new OkHttp client.
        picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(new OkHttpClient())).build();
        loading = new ProgressDialog(this.context);
        // Not cancelable, so it stays up until hideLoading or finishView dismisses it.
        loading.setCancelable(false);
        loading.setMessage(FCTranslate.t("translate_paypage_crd_loading_2"));
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // With no parent, backPressed only closes dropdowns; subclasses such as TermsView set one
        // to enable back navigation.
        setParent("");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 55 dp bottom margin keeps content above the FCTabBar, whose height is also 55 dp.
        layoutParams.setMargins(0,0,0,FCUtilities.dpToPx(55));

        setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Without enableRefresh, swipeRefreshLayout stays null, and finishView checks for that
        // before using it.
        if (enableRefresh) {
            swipeRefreshLayout = new SwipeRefreshLayout(this.context);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setLayoutParams(params);
        }

        scrollView = new FCScrollView().frame(0,0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        table = new TableLayout(this.context);
        table.setOrientation(TableLayout.VERTICAL);
        table.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        table.setStretchAllColumns(true);

        table.bringToFront();
        // The view tree is this view, then the optional SwipeRefreshLayout, then scrollView, then
        // table.
        scrollView.addView(table);

        if (enableRefresh) {
            swipeRefreshLayout.addView(scrollView);
            this.addView(swipeRefreshLayout);
        } else {
            this.addView(scrollView);
        }

        String txt = FCTranslate.t("translate_no_internet_connection").toUpperCase();
        networkView = new FCTextView().frame(0,0,LayoutParams.MATCH_PARENT, 27).backgroundColor(FCColor.flatRed).size(14).text(txt).textColor(Color.WHITE).align(TEXT_ALIGNMENT_CENTER).bold();
        networkView.setPadding(FCUtilities.dpToPx(3), FCUtilities.dpToPx(3), FCUtilities.dpToPx(3), 0);
        networkView.setVisibility(INVISIBLE);

        // Added last so the warning strip draws over the scrolling content.
        this.addView(networkView);
    }

    private void showNetworkView(boolean show) {
        if (show) {
            // The text is translated again on each show, so it follows a change of language.
            networkView.text(FCTranslate.t("translate_no_internet_connection").toUpperCase());
            networkView.setVisibility(VISIBLE);
        } else {
            networkView.setVisibility(INVISIBLE);
        }
    }

    public void showLoading() {
        if(loading != null) {
            loading.show();
        }
    }

    public void hideLoading() {
        if(loading != null && loading.isShowing()) {
            // dismiss can throw if the dialog's window is no longer attached. The error is ignored
            // so callers can call this at any time.
            try {
                loading.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    protected void startView(Map<String, Object> parameters, boolean refresh) {
        this.parameters = parameters;

        // Example: with initViewOnShow false, the first call initialises. Later calls with refresh
        // false only run viewWillAppear.
        if (!viewInit || refresh || initViewOnShow) {
            viewInit = true;
            initView();
        }

        viewWillAppear();
    }

    protected void viewWillAppear() {
        // Hides the shared top-bar extras first, so another tab's buttons don't stay visible while
        // the payment check runs.
        parentView.hideVipButton();
        parentView.hideTopRightCustomView();
        loading.setMessage(FCTranslate.t("translate_paypage_crd_loading_2"));
        final FCTabView self = this;
        // The work is posted to the UI thread because both loadView and the VIP button change
        // views.
        FCPayer.check((paid) -> self.runOnUiThread(() -> {
            self.loadView();
            // The VIP button appears only for an unpaid user on a tab built with showVipButton set
            // to true.
            if (!paid && showVipButton()) {
                parentView.showVipButton();
            } else {
                parentView.hideVipButton();
            }
        }));
    }

    protected void initViewOnShow() {
        initViewOnShow = true;
    }

    protected void initView() {
        // By default, initialising just loads. viewWillAppear then loads again after the payment
        // check.
        loadView();
    }

    protected void loadView() {

    }

    @Override
    public void onRefresh() {

    }

    protected void getMore() {

    }

    /**
     * Closes the spinner, the keyboard and the pull-to-refresh indicator at the end of a load.
     */
    public void finishView() {
        hideLoading();
        hideSoftKeyboard();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @SuppressWarnings("unused")
    public void onMessageEvent(MessageEvent event) {
        // Any other event type is ignored.
        if (event.type.equals("network:connected")) {
            networkStatus = true;
            showNetworkView(false);
        }

        if (event.type.equals("network:disconnected")) {
            networkStatus = false;
            showNetworkView(true);
        }
    }


    public void setTopTitle(String text) {
        title = text;
        parentView.setActionBarTitle(title);
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public boolean showVipButton() {
        return showVipButton;
    }

    protected String getParentName() {
        return parent;
    }

    protected void setParent(String parent) {
        this.parent = parent;
    }

    protected String getSender() {
        // Returns "" when there are no parameters or no sender entry. A sender that isn't a String
        // would throw on the cast.
        return (getParameters() != null && getParameters().get("sender") != null) ? (String) getParameters().get("sender") : "";
    }

    protected AppCompatActivity getActivity() {
        return activity;
    }

    protected void setActivity( AppCompatActivity activity) {
        this.activity = activity;
    }

    protected void addLoadMore() {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Fires only when the view is scrolled exactly to the bottom: with 2000 px of content
            // in an 800 px viewport, that is at scrollY 1200.
            if( (scrollView.getScrollY()) == (scrollView.getChildAt(0).getHeight() - scrollView.getHeight())) {
                if (networkStatus && !isLoadingMore) {
                    isLoadingMore = true;
                    // getMore runs once per visit to the bottom until stopGetMore clears the flag.
                    // A subclass that never calls stopGetMore loads no further pages.
                    getMore();
                }
            }
        });
    }


    protected void stopGetMore() {
        isLoadingMore = false;
        // Rebuilds the table so it shows whatever getMore added.
        loadView();
    }

    protected void photoPickerListener(Bitmap cropped) {

    }

    protected void setFieldFocus(View view) {
        // The keyboard starts closed and opens only when the field is tapped or gains focus.
        hideSoftKeyboard();

        view.setOnClickListener(this::showSoftKeyboard);

        view.setOnFocusChangeListener((View focusedView, boolean hasFocus) -> {
            if (hasFocus) {
                showSoftKeyboard(focusedView);
            } else {
                hideSoftKeyboard();
            }
        });
    }

    protected void setKeyboardHideOn(View view) {
        view.setClickable(true);

        // Taps on a background view then close the keyboard.
        view.setOnClickListener((View v) -> hideSoftKeyboard());
    }

    public void hideSoftKeyboard() {
        // A focused view is needed to get a window token; with no activity or no focus, nothing
        // happens.
        if(activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    public void runOnUiThread(Runnable run) {
        activity.runOnUiThread(run);
    }

    public void backPressed() {
        // Open dropdowns are found anywhere under this view by their "fc_dropdown" tag.
        ArrayList<View> dropDownList = FCUtilities.getViewsByTag(this, "fc_dropdown", true);

        if (dropDownList.size() >0) {
            // Back closes every open dropdown and stays on this tab. Only when none are open does
            // it go to the parent.
            for (View view : dropDownList) {
                FCDropdown dd = (FCDropdown) view;
                dd.hide(true);
            }
        } else {
            if (!parent.equals("")) {
                parentView.setActivity(parent);
            }
        }
    }

    protected void addLoadingMore() {
        LinearLayout loadingCanvas = new LinearLayout(context);
        loadingCanvas.setOrientation(LinearLayout.VERTICAL);
        loadingCanvas.setGravity(Gravity.CENTER);
        loadingCanvas.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(80)));
        // The tag lets hideLoadingMore find and remove this row.
        loadingCanvas.setTag("LOADING_MORE");

        AVLoadingIndicatorView loadingView = new AVLoadingIndicatorView(context);
        LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(FCUtilities.dpToPx(40),FCUtilities.dpToPx(40));
        loadingLayoutParams.gravity = Gravity.CENTER;

        loadingView.setLayoutParams(loadingLayoutParams);
        loadingView.setIndicator("BallClipRotateIndicator");
        loadingView.setIndicatorColor(FCColor.flatGrayDark);
        loadingView.setVisibility(VISIBLE);
        loadingCanvas.addView(loadingView);

        loadingView.show();

        table.addView(loadingCanvas);
    }

    protected void hideLoadingMore() {
        if (table.findViewWithTag("LOADING_MORE") != null) {
            View loadingCanvas = table.findViewWithTag("LOADING_MORE");
            // Only the first row with the tag is removed; a second spinner added before hiding
            // would remain.
            table.removeView(loadingCanvas);
        }
    }

    protected void showFeed(String text) {
        // Removes any current banner and cancels its pending hide. Only one banner shows at a
        // time, and an old timer can't remove the new one.
        hideFeed();

        // 10 dp margins on each side: a width of 360 gives a 340 dp banner at x 10.
        int canvasWidth = width - 20;

        feedView = new FCTextView().frame(10, 10, canvasWidth, TableLayout.LayoutParams.WRAP_CONTENT).text(text).textColor(Color.WHITE).align(TEXT_ALIGNMENT_CENTER).backgroundColor(FCColor.flatBlack).radius(5, 1, FCColor.alphaWhite(110));
        feedView.setPadding(FCUtilities.dpToPx(15),FCUtilities.dpToPx(15),FCUtilities.dpToPx(15),FCUtilities.dpToPx(15));
        feedView.setClickable(true);

        feedView.setOnClickListener((View v) -> hideFeed());

        this.addView(feedView);

        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(600);
        feedView.setAlpha(1);
        feedView.startAnimation(fadeIn);

        if (handler == null) {
            handler = new Handler();
        }

        // Kept in a field so hideFeed can cancel it.
        runnable = () -> hideFeed();

        // Hides the banner after 4 seconds; a tap hides it sooner.
        handler.postDelayed(runnable, 4000);
    }

    protected void hideFeed() {
        if (feedView != null) {
            if (runnable != null) {
                // handler is non-null here, because showFeed creates it before it sets runnable.
                handler.removeCallbacks(runnable);
            }

            removeView(feedView);
            feedView = null;
        }
    }
}
