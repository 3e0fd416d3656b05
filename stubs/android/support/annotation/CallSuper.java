// Stand-in for the support library's @CallSuper (android.support.annotation), which a hand-written
// view binding still imports; it marks a method whose overrides must call it. No behaviour.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface CallSuper {
}
