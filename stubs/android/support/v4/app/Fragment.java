// Stand-in for the old support library's Fragment, named by a Glide 3 overload of Glide.with.
package android.support.v4.app;

/**
 * No members here, unlike the support library's Fragment.
 */
public class Fragment {
}
