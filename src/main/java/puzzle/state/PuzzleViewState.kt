/*
 * Immutable view state that holds an optional puzzle and a help flag, empty by default.
 */
package puzzle.state

data class PuzzleViewState(
    val puzzle: Puzzle? = null,
    val helpEnabled: Boolean = false,
) {
    val hasNoPuzzle: Boolean
        get() = puzzle == null

    companion object {
        fun createDefault(): PuzzleViewState = PuzzleViewState()
    }
}
