// Stand-in for the AppsFlyer SDK's AFInAppEventParameterName (com.appsflyer), served only as an AAR.
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REVENUE = "af_revenue";
    String CURRENCY = "af_currency";
}
