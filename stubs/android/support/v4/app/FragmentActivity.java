package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old support library's FragmentActivity, which no registry serves: Glide 3.7
 * (served) names it in its Glide.with(...) overloads and checks for it. The app's screens are
 * androidx ones, so Glide takes them as plain activities.
 */
public class FragmentActivity extends Activity {
}
