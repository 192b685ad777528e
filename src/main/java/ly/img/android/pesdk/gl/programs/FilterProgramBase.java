/*
 * Declares no members, so it behaves exactly like BlurProgramBase.
 */
package ly.img.android.pesdk.gl.programs;

public class FilterProgramBase extends BlurProgramBase {


}
