package com.welritro.cms.front.and.ui;

/**
 * An item of the featured gallery.
 */
public class ActiWidGalleryItem extends ActiWid {

	private static final long serialVersionUID = 1L;
}
