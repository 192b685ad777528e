/*
 * Stand-in for the phone's state at the app's start: the manifest's Application on a phone (with telephony) where the
 * user has already allowed the app to read and write the shared storage (its photos), its contacts and its messages,
 * so that the start-up's storage check passes and the contacts sync may be scheduled.
 * The runner (and a test that wants it) names it in @Config(application = ...).
 * Robolectric's native graphics look up their JNI class constants once, on the first thread that needs them, and abort
 * the process ("Class not found: java/nio/FloatBuffer") when app threads race there; the main thread does it first.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;

import com.gallavio.android.GallavioApplication;

import java.nio.ByteBuffer;

public class PhoneApplication extends GallavioApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS);
        shadowOf(getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        super.onCreate();
    }
}
