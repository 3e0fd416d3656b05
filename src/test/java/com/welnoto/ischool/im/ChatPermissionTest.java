/*
 * Runs ChatPermissionActivity under Robolectric with the system's notifications switched off and
 * checks its two steps. On start the screen requests exemption from battery optimisation at once;
 * an OK result hides that step's "set" button and shows its "finish" one. The notification step's
 * button opens the app's notification settings. The step shows done only after the screen is
 * paused and resumed with notifications on.
 */
package com.welnoto.ischool.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatPermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatPermissionTest extends ImTest {

    @Test
    public void eachStepShowsDoneOnceTheSystemHasTheSetting() {
        // Notifications are off before the screen is built, so it starts with that step not done.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // setup() takes the activity through create, start and resume.
        ActivityController<ChatPermissionActivity> controller = Robolectric.buildActivity(ChatPermissionActivity.class).setup();
        ChatPermissionActivity screen = controller.get();

        // it asks at once to be let off battery optimisation; granted, that step is done
        Intent battery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The request names this app as a package URI.
        assertEquals("package:" + app.getPackageName(), battery.getDataString());
        // receiveResult hands the OK back as if the system dialog had returned.
        shadowOf(screen).receiveResult(battery, Activity.RESULT_OK, null);
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.btn_battery_white_set).getVisibility());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.btn_battery_white_finish).getVisibility());

        // notifications are off: "set" opens the app's notification settings; back with them on, done
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.btn_notify_set).getVisibility());
        screen.findViewById(R.id.btn_notify_set).performClick();
        Intent notify = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notify.getAction());
        assertEquals(app.getPackageName(), notify.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        // Turning notifications on is not enough by itself. The screen shows the step as done only
        // after it resumes, so the test pauses and resumes it.
        controller.pause().resume();
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.btn_notify_set).getVisibility());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.btn_notify_finish).getVisibility());
    }
}
