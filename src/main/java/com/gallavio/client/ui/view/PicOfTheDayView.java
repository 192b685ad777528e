package com.gallavio.client.ui.view;

/**
 * A view showing the pic of the day beside other content.
 */
public interface PicOfTheDayView {

    boolean isPicOfTheDayLoading();

    boolean isPicOfTheDayVisible();
}
