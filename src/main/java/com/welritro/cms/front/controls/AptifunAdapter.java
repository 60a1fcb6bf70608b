package com.welritro.cms.front.controls;

import android.widget.BaseAdapter;

/**
 * Base of the app's list and gallery adapters.
 */
public abstract class AptifunAdapter extends BaseAdapter {
}
