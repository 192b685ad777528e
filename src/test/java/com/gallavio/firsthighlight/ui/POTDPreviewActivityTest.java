/*
 * Shows that asking the display manager for the picture-of-the-day preview screen starts
 * POTDPreviewActivity, and that this activity then loads the stored local picture at full size. A
 * 40x30 PNG is served through the shadow content resolver from a MediaStore image Uri with id 7. A
 * LocalPictureOfTheDay pointing at id 7 is stored before the screen is requested.
 */
package com.gallavio.firsthighlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.android.activities.view.GallavioSubsamplingScaleImageView;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.firsthighlight.LocalPictureOfTheDay;
import com.gallavio.firsthighlight.MergedProvider;
import com.gallavio.ui.CompositionRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class POTDPreviewActivityTest {

    /** The card's opener shows today's picture of the day, a device picture, full size in the preview. */
    @Test
    public void theOpenerShowsTheLocalPictureOfTheDay() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x30 bitmap compressed to PNG gives bytes whose decoded width, 40, is checked
        // at the end.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        // A new stream is made on each open, so the picture can be read more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        // The MergedProvider's id 7 ties the stored picture to the Uri registered above.
        CompositionRoot.getLocalPOTDRepository().storeLocalPictureOfTheDay(new LocalPictureOfTheDay(
                new MergedProvider(7L, null, null), null, System.currentTimeMillis(), 1L, null, false, false));
        // Clearing the activities started so far makes getNextStartedActivity return the one that
        // showScreen starts.
        shadowOf(app).clearNextStartedActivities();

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.POTD_PREVIEW_SCREEN_ID);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(POTDPreviewActivity.class.getName(), opened.getComponent().getClassName());
        POTDPreviewActivity preview = Robolectric.buildActivity(POTDPreviewActivity.class, opened).setup().get();
        GallavioSubsamplingScaleImageView image = preview.findViewById(R.id.openitem_image);
        // The image is not ready at setup, so the loop sleeps 50 ms and drains the main looper up
        // to 200 times, about 10 seconds, until an image is set.
        for (int i = 0; i < 200 && !image.hasImage(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the picture was not shown", image.hasImage());
        // getSWidth is the source width, so 40 means the full-size picture is shown and not a
        // scaled copy.
        assertEquals(40, image.getSWidth());
    }
}
