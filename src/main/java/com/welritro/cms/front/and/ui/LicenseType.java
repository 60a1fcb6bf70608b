package com.welritro.cms.front.and.ui;

import java.io.Serializable;

/**
 * A licence type offered by the content server. slicPromote "true" puts sText on the subscribe
 * button.
 */
public class LicenseType implements Serializable {

	private static final long serialVersionUID = 1L;
	public String slicPromote = "";
	public String sText = "";
}
