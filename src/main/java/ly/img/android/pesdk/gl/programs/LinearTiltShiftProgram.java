/*
 * Public concrete class that makes the package-private abstract LinearTiltShiftProgramBase usable
 * outside this package.
 */
package ly.img.android.pesdk.gl.programs;

public class LinearTiltShiftProgram extends LinearTiltShiftProgramBase {

}
