// Stand-in for the AppsFlyer SDK's AFInAppEventType (com.appsflyer), served only as an AAR.
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
}
