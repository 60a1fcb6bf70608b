/*
 * Holds app-wide settings as static fields: ad and analytics identifiers, content service
 * addresses, Intent extra keys, display name and the image memory cache size. The four EXTRA_ keys
 * are final; the other fields are not, so code can assign them at runtime, such as the ones that
 * start empty.
 */
package com.welritro.cms.front.and.core;

public class VCmsConstants {
	public static String CURRENT_APP_VERSION = "";
	public static String VESIGHT_APPID = "";
	public static String ADMOFI_MAIN_APPID = "YOUR_ADMOFI_APP_ID";
	public static String ADMOFI_INNER_APPID = "YOUR_ADMOFI_APP_ID";
	public static String ADMOFI_BANNER_HOME = "YOUR_ADMOFI_BANNER_HOME_ID";
	public static String ADMOFI_BANNER_INNER = "YOUR_ADMOFI_BANNER_INNER_ID";
	public static String ADMOFI_DOWNLOAD_ID = "YOUR_ADMOFI_DOWNLOAD_ID";
	public static String ADMOFI_MEDIAITEM_APPID = "";
	public static String ADMOFI_PARTNERID = "";
	/**
	 * Equals 4,194,304 bytes.
	 */
	public static int VCMS_CACHE_IMAGE_MEM_MAX_MEMORY = 1024 * 1024 * 4; // 4mb
	
	/**
	 * Has no scheme, whereas VCMS_URL_CONTENT is a full http URL.
	 */
	public static String VCMS_URL_BASE = "content.example/api";
	/**
	 * Names for Intent extras, so sender and receiver must use these same strings.
	 */
	public static final String EXTRA_NOTIF_TYPE = "NOTIF_TYPE";
	public static final String EXTRA_NOTIF_ID = "NOTIF_ID";
	
	public static final String EXTRA_CONTENT_WIDGET_ID = "CONTENT_WIDGET";
	public static final String EXTRA_CONTENT_EXTERNAL_WIDGET_TYPE = "CONTENT_EXTERNAL_TYPE";
	
	public static String APP_NAME = "Vuclip Videos";
	public static String VCMS_URL_CONTENT = "http://content.example/api/MTNSAVS.index.php";
	
	public static String GLO_APP_ID = "YOUR_GLO_APP_ID";
	public static String GLO_CHAN_ID = "YOUR_GLO_CHANNEL_ID";
	public static String GLO_SITEID = "YOUR_GLO_SITE_ID";
	public static String GLO_APP_VERSION = "MTNSOUTHAFRICA0007";
	public static String GLO_UNIUQE_ID="";
	public static String GLO_BUILD_IDENTIFIER = "MTNSOUTHAFRICASTORE";
	public static String GLO_APP_USER_VERSION = "";
	public static String glo_ver = "1.0.0";
	public static String INSTALL_REFERRER = "";
	public static String INSTALL_REFERRER_DATE = "";
	
	/**
	 * A fully qualified class name kept as text rather than a class reference.
	 */
	public static String GLO_GCM_RECIEVER_CLASS = "com.welritro.cms.front.and.KMGCMIntentService";
	public static String LOCALIZED_OTP_HEADING = "";
	public static String LOCALIZED_OTP_GUIDELINES = "";
}
