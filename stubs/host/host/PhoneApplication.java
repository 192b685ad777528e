/*
 * Stand-in for the phone's state at the app's start: the manifest's Application on a phone where the user has already
 * allowed the app to read and write the shared storage (its photos), so that the start-up's storage check passes.
 * The runner (and a test that wants it) names it in @Config(application = ...).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.gallavio.android.GallavioApplication;

public class PhoneApplication extends GallavioApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        super.onCreate();
    }
}
