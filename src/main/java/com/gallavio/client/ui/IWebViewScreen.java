package com.gallavio.client.ui;

/**
 * The screen that shows a web page (WEB_VIEW_SCREEN_ID).
 */
public interface IWebViewScreen extends Screen {
}
