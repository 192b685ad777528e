/*
 * Public concrete class that makes the package-private abstract RadialTiltShiftProgramBase usable
 * outside this package.
 */
package ly.img.android.pesdk.gl.programs;

public class RadialTiltShiftProgram extends RadialTiltShiftProgramBase {
}
