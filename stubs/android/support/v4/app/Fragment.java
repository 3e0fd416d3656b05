package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which no registry serves: Glide 3.7 (served)
 * names it in its Glide.with(...) overloads. The app hands Glide no such fragment.
 */
public class Fragment {
}
