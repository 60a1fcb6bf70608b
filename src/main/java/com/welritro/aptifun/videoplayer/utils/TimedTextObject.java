package com.welritro.aptifun.videoplayer.utils;

import java.util.TreeMap;

/**
 * A parsed subtitle track. captions is keyed by start time in milliseconds, so it iterates in
 * time order.
 */
public class TimedTextObject {
	public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();
}
