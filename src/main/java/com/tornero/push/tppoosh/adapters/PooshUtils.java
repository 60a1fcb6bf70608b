/*
 * Static helpers that describe the device to a push service: they URL-encode form parameters, pack
 * device and subscriber identifiers into a Base64 JSON blob, classify the active network, build a
 * browser-style user-agent string, report the time zone and keep a location fix. The user agent
 * and the location live in static fields, so every caller in the process shares them. Location
 * works in two steps: refreshCoordinates starts an asynchronous single-fix request, and
 * getLocation only returns whatever the listener last stored, which is null until a first fix
 * arrives.
 */
package com.tornero.push.tppoosh.adapters;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welritro.analytics.Base64;
import com.welritro.analytics.VAnalyser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PooshUtils {

    /**
     * Whole seconds since the Unix epoch, truncated from milliseconds and narrowed to int; for
     * example 12,345,678 ms gives 12,345.
     */
    public static int currentTimestamp(){
        return (int)(System.currentTimeMillis() / 1000);
    }

    /**
     * Last fix delivered by the listener; stays null until the first update arrives.
     */
    private static Location sCurrentLocation;
    /**
     * Wall-clock millis of the last request or fix; refreshCoordinates does nothing while this is
     * under 15 minutes old, and since it starts at 0 the first call always passes the check.
     */
    private static long sLocationUpdateTimestamp;
    /**
     * Listener of the current request, kept so a newer request can unregister it before
     * registering its own.
     */
    private static LocationListener sLocationListener;

    HashMap<String,String>paramslist=new HashMap<>();
    /**
     * Joins entries as key=value pairs separated by '&', each side URL-encoded as UTF-8, so spaces
     * become '+'. Order follows HashMap iteration and is unspecified. An entry with a null key or
     * value is skipped, but its separator is still written: entries a=1, b=null, c=2 met in that
     * order give "a=1&&c=2".
     */
    public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            if(entry.getKey() != null && entry.getValue() != null){
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return result.toString();
    }

    /**
     * Reads the subscriber ID and device ID from TelephonyManager, turning null or a failure into
     * empty strings, and reads the Android ID inside finally so it runs even when telephony access
     * throws. The three values and the fixed "4.0" go into JSON under im, is, udaid and av. The
     * JSON text's bytes, in the platform default charset, are passed to Base64.encode. A JSON
     * failure returns "" at once, and an encode failure or a null result also yields "".
     */
    public static String getTrackingParameters(Context c){
        JSONObject jobj = new JSONObject();

        String imei="";
        String imsi = "";
        String aid ="";
        TelephonyManager mTelephonyMgr;
        try {
            mTelephonyMgr = (TelephonyManager)c.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            imsi = mTelephonyMgr.getSubscriberId();
            imei = mTelephonyMgr.getDeviceId();
            if(imei==null)
                imei = "";
            if(imsi==null)
                imsi = "";
        } catch (Exception e) {
            e.printStackTrace();
            if(imsi==null)
                imsi = "";
            if(imei==null)
                imei = "";
        } finally {
            try {
                aid = Settings.System.getString(c.getContentResolver(),Settings.System.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
                aid = "";
            }
        }

        try {
            jobj.put("im",imei);
            jobj.put("is", imsi);
            jobj.put("udaid",aid);
            jobj.put("av", "4.0");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        String encodedParams="";
        try{
            encodedParams = Base64.encode(jobj.toString().getBytes());
        }catch(Exception e){
            e.printStackTrace();
            encodedParams="";
        }
        if(encodedParams==null){
            encodedParams="";
        }
        return encodedParams;
    }

    /**
     * Instance variant of getPostDataString with the same output rules; an encoding exception is
     * caught inside, so the caller gets the pairs built so far instead of an exception.
     */
    public String getPostDataString11(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        try{
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                if(entry.getKey() != null && entry.getValue() != null){
                    result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    result.append("=");
                    result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
    /**
     * Starts from "unknown" and returns "offline" when there is no active network or it is
     * disconnecting, otherwise "wifi" or "cell" by type. Other states such as connecting or
     * disconnected still go through the type check. Other types, or any exception on the way,
     * leave the value as it was.
     */
    public static String getNetwork(Context context){
        String network="unknown";
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null)
                network="offline";
            else
            {
                switch (info.getState())
                {
                    case DISCONNECTING:
                        network= "offline";
                        break;
                    default:
                        switch (info.getType())
                        {
                            case ConnectivityManager.TYPE_WIFI:
                                network="wifi";
                                break;
                            case ConnectivityManager.TYPE_MOBILE:
                                network="cell";
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }
        catch (Exception ex) {
        }

        return network;
    }

    /**
     * Cached user-agent string; empty means it has not been built yet.
     */
    private static String sUA = "";

    /**
     * Builds the string once and caches it in sUA, so later calls return the cache. The platform
     * part is "release; language-country; model Build/id": release 9, locale en_US, model X1 and
     * build id ABC give "Mozilla/5.0 (Linux; U; Android 9; en-us; X1 Build/ABC) AppleWebKit/...".
     * If building throws, sUA stays "" and the next call tries again.
     */
    public static String getUA(Context c) {
        try{
            if (sUA.length() > 0) {
                return sUA;
            }

            StringBuffer sb = new StringBuffer();

            String version = Build.VERSION.RELEASE;
            if (version.length() > 0) {
                sb.append(version);
            } else {
                sb.append("1.0");
            }
            sb.append("; ");

            Locale l = Locale.getDefault();
            String language = l.getLanguage();
            if (language != null) {
                sb.append(language.toLowerCase(Locale.US));
                String country = l.getCountry();
                // getCountry returns an empty string rather than null for a language-only locale,
                // so such a locale yields for example "en-".
                if (country != null) {
                    sb.append("-");
                    sb.append(country.toLowerCase(Locale.US));
                }
            } else {
                sb.append("de");
            }

            String model = Build.MODEL;
            if (model.length() > 0) {
                sb.append("; ");
                sb.append(model);
            }
            String id = Build.ID;
            if (id.length() > 0) {
                sb.append(" Build/");
                sb.append(id);
            }
            sUA = String.format(
                    "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2",
                    sb);
        }catch(Exception e){
            e.printStackTrace();
        }
        return sUA;
    }

    /**
     * Returns "<short standard-time name>:::<zone ID>"; the false daylight flag picks the
     * standard-time name even during summer time. Returns "" if the lookup throws.
     */
    public static String getVtimezone(){
        String vtimezone="";
        try{
            TimeZone tz = TimeZone.getDefault();
            vtimezone = tz.getDisplayName(false, TimeZone.SHORT) + ":::" + tz.getID();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return vtimezone;
    }

    /**
     * Starts at most one location request per 15 minutes (15 * 60 * 1000 = 900,000 ms) and returns
     * at once, while the fix arrives later through the listener. The window is checked once
     * without a lock and again inside it, so a caller that waited on the same context object sees
     * the timestamp set by the first and returns. Coarse or fine location permission is needed,
     * and a coarse, no-cost, enabled provider is tried before a fine one.
     */
    public static void refreshCoordinates(Context c) {
        if (c == null) {
            return;
        }
        try {
            if (sLocationUpdateTimestamp + 15 * 60 * 1000 > System.currentTimeMillis()) {
                return;
            }
            synchronized (c) {
                if (sLocationUpdateTimestamp + 15 * 60 * 1000 > System.currentTimeMillis()) {
                    return;
                }
                boolean coarseGranted = VAnalyser.checkPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, c);
                boolean fineGranted = VAnalyser.checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, c);
                if (!coarseGranted && !fineGranted) {
                    return;
                }

                // get position
                final LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    return;
                }
                // try coarse first
                String bestProvider = null;
                Criteria criteria = new Criteria();
                criteria.setCostAllowed(false);
                if (coarseGranted) {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    bestProvider = locationManager.getBestProvider(criteria, true);
                }
                if ((bestProvider == null) && fineGranted) {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    bestProvider = locationManager.getBestProvider(criteria, true);
                }
                // With no usable provider the timestamp is left alone, so the next call tries
                // again right away.
                if (bestProvider == null) {
                    return;
                }

                // request a single fix, listener unregisters itself after the first update; one
                // still waiting for its fix is replaced
                sLocationUpdateTimestamp = System.currentTimeMillis();
                // The timestamp was stamped just before this, so if no fix ever arrives the next
                // request still waits the full 15 minutes.
                if (sLocationListener != null) {
                    locationManager.removeUpdates(sLocationListener);
                }
                sLocationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        sCurrentLocation = location;
                        // Restarts the 15-minute window from the moment of the fix, and removing
                        // itself makes the request single-shot.
                        sLocationUpdateTimestamp = System.currentTimeMillis();
                        locationManager.removeUpdates(this);
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }

                };
                // Zero minimum time and distance ask for the next update as soon as possible, and
                // callbacks are delivered on the main thread's looper.
                locationManager.requestLocationUpdates(bestProvider, 0, 0 , sLocationListener, c.getMainLooper());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last stored fix, which may be old or null; it never starts a request.
     */
    public static Location getLocation() {
        return sCurrentLocation;
    }


}
