package com.welritro.cms.front.and;

import android.app.Activity;

/**
 * Opened from ActWebview's menu.
 */
public class ActDownloads extends Activity {
}
