package com.welritro.aptifun.videoplayer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SubRip (.srt) subtitles: blocks of a number, a "hh:mm:ss,mmm --> hh:mm:ss,mmm" line and
 * text lines, separated by blank lines. A block without a valid time line is skipped.
 */
public class FormatSRT {
	private static final Pattern TIMES = Pattern.compile(
			"(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");

	public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
		TimedTextObject tto = new TimedTextObject();
		BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		Caption caption = null;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.replace("\uFEFF", "").trim();
			Matcher m = TIMES.matcher(line);
			if (m.find()) {
				caption = new Caption();
				caption.start = new Time(millis(m, 1));
				caption.end = new Time(millis(m, 5));
			} else if (line.isEmpty()) {
				add(tto, caption);
				caption = null;
			} else if (caption != null) {
				caption.content += (caption.content.isEmpty() ? "" : "<br />") + line;
			}
		}
		add(tto, caption);
		in.close();
		return tto;
	}

	private static int millis(Matcher m, int group) {
		String ms = (m.group(group + 3) + "00").substring(0, 3);
		return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
				+ Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(ms);
	}

	/** Captions that start at the same time keep their order, one millisecond apart in the key. */
	private static void add(TimedTextObject tto, Caption caption) {
		if (caption == null) {
			return;
		}
		int key = caption.start.mseconds;
		while (tto.captions.containsKey(key)) {
			key++;
		}
		tto.captions.put(key, caption);
	}
}
