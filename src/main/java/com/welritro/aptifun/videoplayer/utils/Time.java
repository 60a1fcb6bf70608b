package com.welritro.aptifun.videoplayer.utils;

/**
 * A point in a subtitle track.
 */
public class Time {
	public int mseconds;

	public Time(int mseconds) {
		this.mseconds = mseconds;
	}
}
