package com.ixtarel.clubfour;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearchService;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.socket.FCSocketManager;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.views.MainActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement for each test, points the app at it, and drives views as a person would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ClubTestBase {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        FCConfig.SERVER = backend.url();
        FCPayer.resetPayerCache();
        ReflectionHelpers.setStaticField(FCPayer.class, "IS_PAYER", false); // no member is paid until test code says so
        FCSocketManager.status = 0; // the previous test's connection went with its backend
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null); // activities of earlier tests stay registered on the old bus
        FCAdvancedSearchService.reset();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Waits while the clock moves on, for what the view shows after a delay (Picasso batches its results on one). */
    protected void waitLong(BooleanSupplier condition) {
        waitFor(() -> { SystemClock.sleep(100); return condition.getAsBoolean(); });
    }

    /** Stores a member as a previous login would have. */
    protected void storeMember(int id) {
        backend.store().member(id);
        FCStorageService.get().userId("" + id);
        FCStorageService.get().userEmail(backend.store().member(id).email);
        FCStorageService.get().userPass(backend.store().member(id).password);
        FCStorageSharedPref.INSTANCE.set(App.context(), "refid", backend.store().member(id).refid);
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Stores the member, starts the launcher and follows it to home. */
    protected FCTabBarManager homeFromLauncher(int member) {
        storeMember(member);
        Activity main = launch(MainActivity.class);
        waitFor(main::isFinishing);
        return (FCTabBarManager) follow(main);
    }

    /** Starts the activity the given one asked for, as the system would. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity has started one of the type (passing over others it started). */
    protected void waitStarted(Activity from, Class<? extends Activity> type) {
        waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return true;
            return false;
        });
    }

    /** The views of the type under the root, in tree order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view showing the text, as {@link #tap(View)} does. */
    protected static void click(Activity activity, String text) {
        View view = find(activity, text);
        assertTrue("no view shows " + text, view != null);
        tap(view);
    }

    /** Taps the view: itself, a clickable view laid over it (a later sibling), or the nearest clickable parent. */
    protected static void tap(View view) {
        assertNotNull(view);
        for (View v = view; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = parent.getChildCount() - 1; i > parent.indexOfChild(v) && !v.hasOnClickListeners(); i--)
                if (parent.getChildAt(i).hasOnClickListeners()) v = parent.getChildAt(i);
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
    }

    protected static void tap(FCTabBarManager home, String text) {
        View view = shown(home, text);
        assertNotNull("no view shows " + text, view);
        tap(view);
    }

    /** The first shown view under root that matches, or null. */
    protected static View shown(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (match.test(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), match);
                if (v != null) return v;
            }
        return null;
    }

    /** The shown view of home's current page that shows the text, or null. */
    protected static View shown(FCTabBarManager home, String text) {
        return shown(home.actualView, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** The tab's badge text, "" when hidden. */
    protected static String badge(FCTabBarManager home, String tab) {
        TextView b = (TextView) ((ViewGroup) home.tabBar.findViewWithTag(tab)).getChildAt(2);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    /** Scrolls the first scroll view under root to its end and tells the listeners, as the window's next frame would. */
    protected static void scrollToEnd(View root) {
        ScrollView scroll = views(root, ScrollView.class).get(0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    protected static String alertMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
