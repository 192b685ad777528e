package com.gallavio.platform;

/**
 * The platform's check of items, handed out by PlatformFactory.getItemChecker(). The tree calls
 * no member of it.
 */
public interface ItemChecker {
}
