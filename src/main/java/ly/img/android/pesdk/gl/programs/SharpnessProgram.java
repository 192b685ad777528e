/*
 * Public concrete class that makes the package-private abstract SharpnessProgramBase usable
 * outside this package.
 */
package ly.img.android.pesdk.gl.programs;

public class SharpnessProgram extends SharpnessProgramBase {

}
