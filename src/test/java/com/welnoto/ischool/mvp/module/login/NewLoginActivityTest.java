/*
 * Checks the launcher login screen. It covers the form on a first start, local checks for an empty
 * account or password, a password the server rejects, a good login that opens the flavor's home
 * screen, a login that leads to the activation notice, and a saved login reused after a restart.
 * Each test calls launch(), types into the two fields and clicks the button through ScreenTest
 * helpers. It then inspects the toast, the next started intent, whether the button is enabled, and
 * the AppService and AppConfig singletons. Only the typed credentials decide which path the screen
 * takes.
 */
package com.welnoto.ischool.mvp.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.andedu.teacher.R;
import com.welnoto.ischool.ScreenTest;
import com.welnoto.ischool.activity.ActivatedNoticeActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.FlavorConfigKt;

import org.junit.Test;

import java.time.Duration;

public class NewLoginActivityTest extends ScreenTest {

    @Test
    public void theLauncherIsTheLoginScreen() {
        // The instanceof check below proves the launcher activity is the login screen itself.
        Activity activity = launch();

        assertTrue(activity instanceof NewLoginActivity);
        // On a first start the form is shown and the splash hidden; the saved-login test expects
        // the splash instead.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_splash).getVisibility());
        assertTrue(texts(activity.findViewById(R.id.login_form)).contains("登录"));
    }

    @Test
    public void anEmptyAccountOrPasswordIsToldAndNotSent() {
        Activity activity = launch();

        // The account is left empty, so the account check fails first even though a password is
        // typed.
        type(activity, R.id.login_password, "teach1234");
        click(activity.findViewById(R.id.login_button));
        assertEquals("请输入账号", toast());

        type(activity, R.id.login_username, "teacher");
        // Now the account is filled and the password cleared, so only the second check can fail.
        type(activity, R.id.login_password, "");
        click(activity.findViewById(R.id.login_button));
        assertEquals("请输入密码", toast());

        // Time is let pass so that any request sent in error would have finished. The re-enabled
        // button, the absence of a started activity and no login together show neither click was
        // sent.
        pass(Duration.ofSeconds(5));
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AppService.getInstance().isLogined());
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        Activity activity = launch();
        type(activity, R.id.login_username, "teacher");
        type(activity, R.id.login_password, "wrong");
        click(activity.findViewById(R.id.login_button));

        // The server's message comes back asynchronously, so the toast is awaited; the enabled
        // button shows the failure path gives the button back.
        await(() -> "登录失败：用户名或密码错误".equals(toast()));
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theRightPasswordOpensTheHomeScreen() {
        Activity activity = launch();
        type(activity, R.id.login_username, "teacher");
        type(activity, R.id.login_password, "teach1234");
        click(activity.findViewById(R.id.login_button));

        Intent next = nextStarted(activity);
        // The expected class comes from FlavorConfigKt, so the check holds for whichever build
        // flavor runs.
        assertEquals(FlavorConfigKt.getHomeClass().getName(), next.getComponent().getClassName());
        // After a good login the screen finishes itself once home is started.
        assertTrue(activity.isFinishing());
        // The remembered username is part of the saved state that aSavedLoginGoesStraightToHome
        // relies on.
        assertEquals("teacher", AppConfig.getInstance().getLastLoginUserName());
    }

    @Test
    public void aWeakPasswordOpensTheActivationNotice() {
        Activity activity = launch();
        type(activity, R.id.login_username, "parent2");
        type(activity, R.id.login_password, "liu3456");
        click(activity.findViewById(R.id.login_button));

        // With these credentials the login ends at ActivatedNoticeActivity rather than the home
        // screen.
        assertEquals(ActivatedNoticeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aSavedLoginGoesStraightToHome() throws Exception {
        // The first login leaves saved settings behind; startApp then resets the singletons, so
        // any logged-in user afterwards can only come from what was saved.
        logInAndOpenNext("teacher", "teach1234");
        startApp(); // the app starts again: fresh singletons, the saved settings stay

        Activity activity = launch();
        // With a saved login the splash is shown in place of the form, and home is started without
        // typing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_splash).getVisibility());
        Intent next = nextStarted(activity);

        assertEquals(FlavorConfigKt.getHomeClass().getName(), next.getComponent().getClassName());
        // The current user is restored with uid 1001 although nothing was typed on this screen.
        assertEquals(1001, AppService.getInstance().getCurrentUser().uid);
    }
}
