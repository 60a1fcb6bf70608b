package com.welritro.cms.front.and;

import java.io.Serializable;

/**
 * An ad slot of an item: its time in the media and whether it has been shown.
 */
public class VpaidAd implements Serializable {

	private static final long serialVersionUID = 1L;
	public long iMilliSec = 0;
	public boolean bisAdshown = false;
}
