package ly.img.android.pesdk.gl.programs;

import android.graphics.ColorMatrix;

/**
 * A simple program to apply a color matrix ({@link android.graphics.ColorMatrix}) to the image.
 */
public class ColorMatrixAdjustProgram extends AdjustProgramBase {
  private float[] colorMatrix = new float[16];

  /**
   * Set the color matrix value for the {@link ColorMatrixAdjustProgram} like
   * {@link android.graphics.ColorMatrixColorFilter}.
   *
   * @param matrix a {@link android.graphics.ColorMatrix}
   */
  public void applyColorMatrix(ColorMatrix matrix) {
    // ColorMatrix holds 4 rows of 5 floats. The four copies take columns 0 to 3 of each row into a
    // 4x4 block and leave column 4 for the offset.
    float[] array = matrix.getArray();
    System.arraycopy(array, 0, colorMatrix, 0, 4);
    System.arraycopy(array, 5, colorMatrix, 4, 4);
    System.arraycopy(array, 10, colorMatrix, 8, 4);
    System.arraycopy(array, 15, colorMatrix, 12, 4);
    setColorMatrix(colorMatrix);
    // Column 4 is in 0 to 255 units. Dividing maps it to the 0 to 1 shader range, so 51 becomes
    // 0.2.
    setColorOffset(array[4] / 255f, array[9] / 255f, array[14] / 255f, array[19] / 255f);
  }
}
