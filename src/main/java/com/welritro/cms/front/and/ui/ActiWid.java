/*
 * Serializable record for one catalog item: identity (sID, sParent), display text and image URLs,
 * pricing groups, playback and download state, license keys and ad slots, held in public mutable
 * fields with defaults. Equality and hashing use only sID and sParent, so two copies of the same
 * item that differ in any other field compare equal.
 */
package com.welritro.cms.front.and.ui;

import android.text.TextUtils;
import android.view.View;

import com.welritro.cms.front.and.VpaidAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class ActiWid implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance and is not written by serialization.
	 */
	public static String      sThemeCol        = "";
	public String sID 		 = "0";
	public String sParent 	 = "0";
	public String sCtype 	 = "";
	public String sDisplayType = "";
	public String sSubTitles = "";
	public String seeMorePrams="";
	public String uiDisplayType = "";		
	public String sTitle      	= "";
	public String sShortDescr 	= "";
	public String sLongDescr  	= "";
	public String sExtraInfo  	= "";
	public String sThumbURL 	= "";
	public String sLargeImgURL 	= "";
	public String sCurrency   	= "";
	public String sFileName   	= "";
	public int iHasMore = 1;
	public int iItemCount = 0;
	public float fRating = 1.0f;
	public String sColSpan = "11";
	public String sRowSpan = "1";
	public int iRowSpan = 1;
	public int iColSpan = 1;
	public int iVersionCode = 0;
	public String sPackageName = "";
	public String app_status = "";
	public String sTag = "";
	public boolean bIsPurchased = false;
	/**
	 * Transient, so a deserialized item has a null view until one is assigned again.
	 */
	public transient View mView = null;
	public String sPreview = "";
	public boolean issubcmnt = false;
	public String sTrailer = "";
	public String scrollCType = "";
	public ArrayList<LicenseType> priceGroup = new ArrayList<LicenseType>();
	public String sDuration="";
	public boolean bCC=false;
	public boolean bIsHD=false;
	public String sItemYear="";
	public String sSpecialTag="";
	public String sSrtlink="";
	public String sdownloadLink="";
	public String sDrmKey = "";
	public String sMediaSize = "";
	public String currDwnStatus="";
	public String days="10000";
	public String plays="10000";
	public String time="-1";
	
	public long lastaccessed = 0;
	public long expDate = 0;
	public boolean ispaid = true;

	public String scurr_IAPTxnID = "_SF_";
	public String scurr_IAPID = "_SF_";
	public String scurr_PriceID = "";
	
	public String seekTo = "0";
	public int freeTrialindex = -1;
	public String sCurrentLicenseType = "2";
	public String sSmallImg = "";
	public String sTags = "";
	public String clicktobuy="0";
	public String campaignUrl = "";
	public boolean bFileExists = false;
	public String subTag = "";
	public String sRenType = "";
	public int sRenWidth = 0;
	public int sRenHeight = 0;
	public ArrayList<String> licenseKeys = new ArrayList<String>();
	public ArrayList<VpaidAd> mAdslots = new ArrayList<VpaidAd>();


	/**
	 * Compares only sID and sParent through TextUtils.equals, which also counts two nulls as
	 * equal; the same sID under parents "0" and "3" gives two distinct items.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		
		if(!(o instanceof ActiWid))
			return false;
		
		ActiWid ewo = (ActiWid) o;
		return TextUtils.equals(ewo.sID, this.sID) && TextUtils.equals(ewo.sParent, this.sParent);
	}

	/**
	 * Hashes the same two fields as equals, so changing sID or sParent while the item is in a
	 * HashSet or is a HashMap key makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(sID, sParent);
	}
}
