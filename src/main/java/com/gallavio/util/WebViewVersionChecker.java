package com.gallavio.util;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

/**
 * Tells whether the installed WebView is one that rejects Symantec certificates because of its
 * Certificate Transparency check: the WebView 53 builds.
 */
public class WebViewVersionChecker {

    private static final String TAG_LOG = "WebViewVersionChecker";
    private static final String CT_PROBLEM_MAJOR_VERSION = "53";

    public static boolean currentWebViewHasCTProblem() {
        PackageInfo webViewPackage = getWebViewPackage();
        return webViewPackage != null && webViewPackage.versionName != null
                && webViewPackage.versionName.split("\\.")[0].equals(CT_PROBLEM_MAJOR_VERSION);
    }

    private static PackageInfo getWebViewPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WebView.getCurrentWebViewPackage();
        }
        try {
            // Before Android O the loaded WebView package is known only to WebViewFactory
            return (PackageInfo) Class.forName("android.webkit.WebViewFactory")
                    .getMethod("getLoadedPackageInfo").invoke(null);
        } catch (Exception e) {
            Log.info(TAG_LOG, "Cannot read the WebView version", e);
            return null;
        }
    }
}
