// Stand-in for AppsFlyer's AppsFlyerConversionListener (the SDK only passes null; the stand-in reports no attribution).
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
