// Stand-in for the support library's @UiThread (android.support.annotation), which a hand-written
// view binding still imports; it marks code run on the UI thread. No behaviour.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface UiThread {
}
