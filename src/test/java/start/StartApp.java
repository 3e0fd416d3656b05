package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.andedu.teacher.R;
import com.welnoto.ischool.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command (README, "Start the app"), not one of the tests: brings the stand-in servers
 * up (as every test does), starts the launcher activity as the system starts the app and prints
 * what the screen shows. Given -Daccount and -Dpassword it then logs in on that screen as a user
 * does and prints what follows: the server's answer, or the next screen and each of its tabs.
 * <pre>mvn -B -q test -Dtest=StartApp [-Daccount=teacher -Dpassword=teach1234]</pre>
 */
public class StartApp extends ScreenTest {

    @Test
    public void start() throws InterruptedException {
        Activity login = launch();
        print(login);
        String account = System.getProperty("account");
        // Without an account only the first screen is printed.
        if (account == null) {
            return;
        }
        type(login, R.id.login_username, account);
        // A missing password is typed as empty.
        type(login, R.id.login_password, System.getProperty("password", ""));
        click(login.findViewById(R.id.login_button));
        // Waits at most 100 × 0.1 s = 10 s, stopping once a screen is requested or the login
        // closes.
        for (int i = 0; i < 100 && shadowOf(login).peekNextStartedActivity() == null && !login.isFinishing(); i++) {
            run(1);
        }
        // No next screen means the login was refused, and its toast or dialog shows why.
        if (shadowOf(login).peekNextStartedActivity() == null) {
            print(login);
            return;
        }
        Activity next = open(shadowOf(login).getNextStartedActivity());
        run(30);
        print(next);
        ViewGroup tabs = next.findViewById(R.id.tab_controller);
        // Tab 0 already shows; a screen without a tab bar gives null and skips the loop.
        for (int i = 1; tabs != null && i < tabs.getChildCount(); i++) {
            click(tabs.getChildAt(i));
            run(30);
            print(next);
        }
    }

    /** Lets the app work for n tenths of a second: its clock runs and the servers answer. */
    private static void run(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // The clock moves for the app's timers, and the real sleep gives the servers' threads
            // time to answer; both are needed.
            pass(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The screen's title and texts (fields as [text or hint], buttons as (text)), its dialog and toast. */
    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getSimpleName() + " ===\n");
        render(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("--- dialog ---\n");
            render(dialog.getWindow().getDecorView(), out);
        }
        if (toast() != null) {
            out.append("--- toast: ").append(toast()).append('\n');
        }
        System.out.print(out);
        System.out.flush();
    }

    private static void render(View view, StringBuilder out) {
        // Hidden views are skipped along with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            boolean empty = field.getText().length() == 0;
            // An empty field prints its hint instead.
            out.append('[').append(empty ? field.getHint() : field.getText()).append("]\n");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String line = text.toString().replace('\n', ' ');
                // CompoundButton extends Button, so it is excluded here and printed as checked or
                // plain instead.
                boolean button = view instanceof Button && !(view instanceof CompoundButton);
                boolean checked = view instanceof CompoundButton && ((CompoundButton) view).isChecked();
                out.append(button ? "(" + line + ")" : checked ? "*" + line + "*" : line).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                render(group.getChildAt(i), out);
            }
        }
    }
}
