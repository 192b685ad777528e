package testsupport;

import android.graphics.Bitmap;

import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Test helper: small pictures of one colour, as the JPEG files a camera leaves on the phone. */
public final class TestPictures {

    private TestPictures() {
    }

    /** A JPEG of 8 by 8 pixels of the colour. */
    public static byte[] jpeg(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The file NAME of the folder, a JPEG of the colour. */
    public static File picture(TemporaryFolder folder, String name, int colour) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), jpeg(colour));
        return file;
    }

    /** The file NAME of the folder, a JPEG of a colour of its own (from its name). */
    public static File picture(TemporaryFolder folder, String name) throws IOException {
        return picture(folder, name, name.hashCode() | 0xff000000);
    }
}
