/*
 * Splits an Android ColorMatrix's 4x5 array into a 4x4 matrix and a separate offset vector, then
 * passes both to the inherited setters.
 */
package ly.img.android.pesdk.gl.programs;

import android.graphics.ColorMatrix;

public class ColorMatrixProgram extends ClarityProgramBase {

  private float[] matrix = new float[16];

  public void applyColorMatrix(ColorMatrix colorMatrix) {

    float array[] = colorMatrix.getArray();
    System.arraycopy(array, 0, matrix, 0, 4);
    System.arraycopy(array, 5, matrix, 4, 4);
    System.arraycopy(array, 10, matrix, 8, 4);
    System.arraycopy(array, 15, matrix, 12, 4);
    setColorMatrix(matrix);
    // The fifth column holds offsets on a 0–255 scale, so 255 becomes 1.0.
    setColorOffset(array[4] / 255f, array[9] / 255f, array[14] / 255f, array[19] / 255f);

  }
}
