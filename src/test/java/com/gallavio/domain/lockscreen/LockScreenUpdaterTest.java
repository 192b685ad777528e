/*
 * Runs LockScreenUpdater's two steps for a signed-in test account on a SapiServer.
 * HostWallpaperManager is the wallpaper shadow, and native graphics let real bitmaps decode. One
 * favourite picture with real PNG content is added next to a picture that is not a favourite. The
 * fetched bitmap is then set and read back from the lock-screen slot, while the home-screen slot
 * must stay empty.
 */
package com.gallavio.domain.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;

import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

import host.HostWallpaperManager;
import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWallpaperManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenUpdaterTest {

    private SapiServer server;

    @After
    public void tearDown() {
        // Stops the server that the test signed in to.
        server.stop();
    }

    /** The lock-screen work's steps: the account's favourite picture, fetched, becomes the lock-screen picture. */
    @Test
    public void theAccountsFavouritePictureBecomesTheLockScreenPicture() throws Exception {
        // signIn returns the started server, and the items are added to its signed-in account.
        server = TestAccount.signIn();
        server.addItem("demo", "other.png", "picture");
        long favourite = server.addItem("demo", "beach.png", "picture");
        server.setItemContent("demo", favourite,
                Files.readAllBytes(Paths.get("src/main/res/drawable/permission_popup_storage.png")));
        server.setFavorite("demo", favourite, true);
        Application application = RuntimeEnvironment.getApplication();
        LockScreenUpdater updater = new LockScreenUpdater(application, CompositionRoot.getPictureClient(),
                CompositionRoot.getImageLoader(application));
        // The lock slot starts empty, so any picture found there later was set by the updater.
        assertNull(HostWallpaperManager.getPicture(WallpaperManager.FLAG_LOCK));

        Bitmap picture = updater.getRandomFavoritePicture();
        assertNotNull("no favourite picture fetched", picture);
        updater.setLockScreenBackground(picture);

        Bitmap lockScreen = HostWallpaperManager.getPicture(WallpaperManager.FLAG_LOCK);
        assertNotNull("the lock screen has no picture", lockScreen);
        // The same width shows that the stored bitmap is the one that was fetched.
        assertEquals(picture.getWidth(), lockScreen.getWidth());
        assertNull("the home screen changed too", HostWallpaperManager.getPicture(WallpaperManager.FLAG_SYSTEM));
    }
}
