/*
 * Builds the welcome screen from a carousel pager and an overlay whose layout comes from the
 * WelcomeScreenHandler chosen for this activity. The handler then binds the overlay's views, and
 * it also receives every activity result, so the screens it starts report back through it.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.gallavio.android.activities.welcomescreen.WelcomeScreenHandler;
import com.gallavio.android.controller.carousel.CarouselPagerAdapter;
import com.gallavio.android.controller.carousel.CarouselViewController;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * The welcome screen: the carousel of slides from the branding resources, under it the actions
 * of the configured authentication (sign up, log in), laid out and handled by the
 * WelcomeScreenHandler for it.
 */
public class AndroidWelcomeScreen extends BaseScreenActivity {

    private WelcomeScreenHandler welcomeScreenHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome_screen);

        ViewPager carousel = findViewById(R.id.welcome_screen_carousel);
        carousel.setAdapter(new CarouselPagerAdapter(this, new CarouselViewController(this)));

        welcomeScreenHandler = WelcomeScreenHandler.from(this);
        ViewGroup overlayContainer = findViewById(R.id.welcome_screen_overlay);
        // The container is passed so that its layout parameters apply, but with false the view is
        // not attached here; the addView below attaches it once.
        View overlay = getLayoutInflater().inflate(welcomeScreenHandler.getLayoutResourceId(), overlayContainer, false);
        overlayContainer.addView(overlay);
        welcomeScreenHandler.handleView(overlay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on without filtering, so the handler itself tells its own request codes apart
        // from others.
        welcomeScreenHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.WELCOME_SCREEN_ID;
    }
}
