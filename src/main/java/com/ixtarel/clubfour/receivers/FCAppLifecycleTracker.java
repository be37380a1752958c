/*
 * Posts a "background:refreshSearch" event when the activity that was last paused resumes two or
 * more hours later. Each pause records that activity instance and the current time. A later resume
 * of the same instance compares the elapsed time against the threshold. Destroying that activity
 * clears the record, so it can no longer match.
 */
package com.ixtarel.clubfour.receivers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixtarel.clubfour.services.socket.FCEvent;

import java.util.Calendar;
import java.util.Date;

public class FCAppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private Date backgroundDate;
    /**
     * Holds the last paused activity, which is compared by identity on resume and cleared in
     * onActivityDestroyed.
     */
    private Activity lastActivity;

    private Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    private void setBackgroundDate() {
        backgroundDate = getCurrentDate();
    }

    private long getBackgroundTime() {
        return backgroundDate != null ? backgroundDate.getTime() : 0;
    }

    private Activity getLastActivity() {
        return lastActivity != null ? lastActivity : new Activity();
    }

    /**
     * Integer division truncates twice: 7,199,999 ms gives 7,199 s and then 1 hour, so no refresh,
     * while 7,200,000 ms gives exactly 2.
     */
    private long getHours(long difference) {
        long diffInSec = difference / 1000;
        return diffInSec / 3600;
    }

    private void setLastActivity(Activity activity) {
        lastActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the same instance that was last paused counts, so moving between activities never
        // triggers. Before any pause, or once that activity is destroyed, getLastActivity returns a
        // new Activity, which never matches.
        if(activity != null && activity == getLastActivity()) {
            // backgroundDate is always set at this point, because a match needs a prior
            // onActivityPaused, which stamps the date together with the activity.
            long diff = getCurrentDate().getTime() - getBackgroundTime();
            long hours = getHours(diff);
            if (hours >= 2) {
                FCEvent.post("background:refreshSearch");
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(activity != null) {
            setLastActivity(activity);
            setBackgroundDate();
        }
    }

    @Override public void onActivityStarted(Activity activity) {  }
    @Override public void onActivityStopped(Activity activity) {  }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {  }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {  }
    @Override public void onActivityDestroyed(Activity activity) { if (activity == lastActivity) setLastActivity(null); }

}
