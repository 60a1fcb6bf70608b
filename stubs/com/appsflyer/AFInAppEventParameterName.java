/*
 * Stand-in for the attribution service's event keys (not served).
 */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String PARAM_1 = "af_param_1";
}
