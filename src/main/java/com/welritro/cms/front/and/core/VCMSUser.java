package com.welritro.cms.front.and.core;

/**
 * The signed-in user as the content server last described it (VCmsSDK.getUserStatus).
 * activeSubList is empty while the user holds no active subscription.
 */
public class VCMSUser {
	public static String mobileNumber = "";
	public static String userLanguage = "";
	public static String activeSubList = "";
	public static String sSubscriptionUrl = "";
}
