package com.gallavio.domain.mobileconnect;

/**
 * Gives the address of the Mobile Connect login page.
 */
public interface MobileConnectLoginUrlProvider {
    String getLoginUrl();
}
