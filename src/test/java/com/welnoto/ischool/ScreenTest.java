package com.welnoto.ischool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andedu.teacher.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests that run the app's screens: starts them as the app does (the launcher from the
 * manifest, the others with the intent the previous screen sent), types and taps, and reads what
 * they show.
 */
public abstract class ScreenTest extends AppTest {

    /** The manifest's launcher activity, started with the launcher's intent. */
    protected static Activity launch() {
        Intent intent = App.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(App.getAppContext().getPackageName());
        return open(intent);
    }

    /** The activity the intent names, created and resumed. */
    protected static Activity open(Intent intent) {
        try {
            // The intent must name its component, as the launcher's and any explicit startActivity
            // intent do; an intent without one makes getComponent() null and this throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so callers need no throws clause and the test fails at this
            // point.
            throw new AssertionError(e);
        }
    }

    /** The next activity the screen starts, letting the main thread's clock run until it does. */
    protected static Intent nextStarted(Activity activity) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        await(() -> {
            // Each poll moves the clock on 100 ms, so a start posted with a delay is eventually
            // reached; getNextStartedActivity takes the intent off the queue, so a later call
            // returns the one after.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Lets the main thread's clock run for the time (timers, delayed posts). */
    protected static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        settle();
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    /** Runs what the main thread has to do now, drawing included (a frame is due every 16 ms). */
    protected static void settle() {
        // 50 ms covers at least three 16 ms frames, so layout and drawing have run before the
        // caller reads the screen.
        pass(Duration.ofMillis(50));
    }

    /** The text of the last toast (the app's Toasty toasts carry it in their own view). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Toasts without a custom view, or with one lacking toasty_text, fall back to the plain
        // toast text.
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toasty_text);
        return text != null ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown text views under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view drops its whole subtree; the visibility of views above the starting view
        // is not checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so blank labels never appear in the list.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Logs in on the launcher as the user does and opens the screen it leads to. */
    protected static Activity logInAndOpenNext(String account, String password) {
        Activity login = launch();
        type(login, R.id.login_username, account);
        type(login, R.id.login_password, password);
        click(login.findViewById(R.id.login_button));
        // Opening the started intent keeps its extras, as the real start would.
        return open(nextStarted(login));
    }
}
