/*
 * Stand-in for the support library's ActionBarActivity (served only as an AAR): it hands on to
 * the platform android.app.Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
