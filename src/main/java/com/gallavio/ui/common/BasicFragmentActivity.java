/*
 * Base activity for the app's screens. Its base context is wrapped with ViewPump when the
 * custom-font setting is on. On devices below Lollipop, options menu icons are tinted with the
 * tint color each time the menu is prepared.
 */
package com.gallavio.ui.common;

import android.content.Context;
import android.os.Build;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.android.AndroidCustomization;
import com.gallavio.android.ColorFilters;
import com.gallavio.androidsync.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base activity
 */
public abstract class BasicFragmentActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapping has to happen here, before any views are inflated, so that inflation goes
        // through the wrapped context.
        super.attachBaseContext(getContextWithCustomFont(newBase));
    }

    private Context getContextWithCustomFont(Context context) {
        return new AndroidCustomization(context).isUsingCustomFont() ? ViewPumpContextWrapper.wrap(context) : context;
    }

    /* Tints the menu icons with the tint icon color. */
    public void tintMenuIcons(Menu menu) {
        // Any failure while tinting is swallowed, and the menu is shown untinted.
        try {
            ColorFilters.tintMenuIcons(menu, getResources().getColor(R.color.tint_icon_color));
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        // Runs only below API 21; newer versions skip the tint.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tintMenuIcons(m);
        }
        return super.onPrepareOptionsMenu(m);
    }
}
