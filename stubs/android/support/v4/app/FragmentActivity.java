// Stand-in for the old support library's FragmentActivity (not served): Glide 3 names it in an overload of Glide.with.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
