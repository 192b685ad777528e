package puzzle.state

/**
 * The puzzle a PuzzleViewState shows; nothing in the tree reads its content.
 */
class Puzzle
