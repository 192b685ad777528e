package com.gallavio.firsthighlight;

import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GallavioFaceDetectorTest {

    /**
     * Play services vision's detector runs; on a phone without its native part (this host) it is
     * not operational, and no face is reported rather than a failure.
     */
    @Test
    public void aPhoneWithoutAnOperationalDetectorReportsNoFace() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/permission_popup_storage.png"));
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);

        assertNull(new GallavioFaceDetector(RuntimeEnvironment.getApplication()).detectProminentFace(picture));
    }
}
