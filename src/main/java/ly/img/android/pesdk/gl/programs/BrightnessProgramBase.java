/*
 * Declares no members, so it behaves exactly like BrushChunkProgramBase.
 */
package ly.img.android.pesdk.gl.programs;

public class BrightnessProgramBase extends BrushChunkProgramBase {


}
