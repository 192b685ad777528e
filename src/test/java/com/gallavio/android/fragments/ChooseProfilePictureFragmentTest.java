/*
 * Drives the account settings screen under Robolectric to check the profile picture flow from end
 * to end. A temp file is registered in a media store provider. A click on the settings screen's
 * picture starts an editor activity, and the test builds that editor from the intent it was
 * started with. The gallery pick the editor starts is answered with the media store row's image
 * uri. The test then hands the editor's result code and intent back to the settings screen itself.
 * One test waits for the chosen bytes to reach the controller's configuration, and the other
 * checks that the shown drawable is left as it was.
 */
package com.gallavio.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.gallavio.android.activities.AndroidAccountSettingsScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import host.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sapiserver.SapiServer;
import testsupport.TestAccount;

/**
 * Native graphics makes Bitmap encoding real, so the PNG written in the first test is an encoded
 * image whose byte length the final check relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseProfilePictureFragmentTest {

    /**
     * Stays null when sign in fails, which is why tearDown checks it before stopping.
     */
    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** A tap on the profile picture opens the phone's pictures; the one chosen becomes the profile picture. */
    @Test
    public void pictureChosenOnThePhoneBecomesTheProfilePicture() throws Exception {
        server = TestAccount.signIn();
        File source = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // PNG ignores the quality argument of 100; only the resulting file length matters
            // later, compared against the stored picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The returned row uri is only used for its numeric id, which the pick result reattaches
        // to the external images uri.
        Uri row = MediaStoreProvider.install().addFile(source, "DCIM/Camera");
        AndroidAccountSettingsScreen screen = Robolectric.buildActivity(AndroidAccountSettingsScreen.class).setup().get();
        // Lets work the settings screen posted during setup run before the click, so the click
        // finds the screen ready.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.account_imageview).performClick();
        // The click's started activity is read from the application's shadow, as nothing launches
        // it for real.
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidEditPictureAccountScreen.class.getName(), editor.getComponent().getClassName());
        AndroidEditPictureAccountScreen pictures = Robolectric.buildActivity(AndroidEditPictureAccountScreen.class, editor).setup().get();
        Intent gallery = shadowOf(pictures).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Builds the pick result from the row's id: a row whose id parses as 7 gives the external
        // images content uri with 7 appended.
        shadowOf(pictures).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(row))));
        // Shows the editor finished itself once the pick came back, before its result is
        // forwarded.
        assertTrue(pictures.isFinishing());
        // Forwards the editor's result to the settings screen under the editor intent, since the
        // editor was built separately and its result goes nowhere on its own.
        shadowOf(screen).receiveResult(editor, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());

        // Polls until the configuration holds a picture of exactly the source file's length; a
        // null picture keeps the condition false.
        assertTrue("the picture was not kept", TestAccount.settle(() -> {
            byte[] picture = Controller.getInstance().getConfiguration().getUserPicture();
            return picture != null && picture.length == source.length();
        }));
    }

    /** A chosen picture file that does not decode leaves the profile picture shown as it was. */
    @Test
    public void pictureThatDoesNotDecodeLeavesTheProfilePictureAsItWas() throws Exception {
        server = TestAccount.signIn();
        File source = File.createTempFile("broken", ".jpg");
        // Text bytes under a .jpg name, so the file is listed as a picture but cannot be decoded.
        Files.write(source.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        Uri row = MediaStoreProvider.install().addFile(source, "DCIM/Camera");
        AndroidAccountSettingsScreen screen = Robolectric.buildActivity(AndroidAccountSettingsScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView picture = screen.findViewById(R.id.account_imageview);
        // Kept to compare by identity: any replacement of the drawable, even with an equal image,
        // fails the check.
        Drawable shown = picture.getDrawable();

        picture.performClick();
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AndroidEditPictureAccountScreen pictures = Robolectric.buildActivity(AndroidEditPictureAccountScreen.class, editor).setup().get();
        // Answers the gallery pick directly, without checking the started intent's action as the
        // first test does.
        shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(row))));
        shadowOf(screen).receiveResult(editor, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());

        // The same Drawable object must still be set, proving the view was never given a new
        // image.
        assertSame(shown, picture.getDrawable());
    }
}
