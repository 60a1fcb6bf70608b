package com.welritro.cms.front.and.ui;

/**
 * Placeholder node for an empty list or when no item is current.
 */
public class ActiWidDummy extends ActiWid {

	private static final long serialVersionUID = 1L;
}
