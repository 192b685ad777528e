package ly.img.android.pesdk.gl.programs;

/**
 * A simple program to apply a lookup texture.
 */
public class Lut3dProgram extends Lut3dProgramBase {
}
