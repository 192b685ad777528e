package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.ceil
import kotlin.math.sqrt
import ly.img.android.pesdk.utils.random.ListenerUtils
import ly.img.android.pesdk.utils.random.ProviderCache
import ly.img.android.pesdk.utils.random.PseudoRandomChooser
import ly.img.android.pesdk.utils.random.SeedListener
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.model.TextDesignBlock
import ly.img.android.pesdk.backend.text_design.model.TextDesignRowLayouts.RowLayout.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.TextDesignRowLayouts.RowLayout.TextDesignSingleRow
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.findAssetForIdentifier
import ly.img.android.pesdk.kotlin_extension.max
import ly.img.android.pesdk.kotlin_extension.min

/**
 * A TextDesign renders the given layout, by giving it a background,
 * select a number of layout-engines, select fonts, and all things you
 * can imagine. A text design always have a unique Id.
 * Typically, but not is not a must, the identifier defines the layout
 */
abstract class TextDesign : AbstractAsset, Parcelable {

    /**
     * Typically, the requested fonts of a layout are defined as the identifiers of the assets.
     *
     * @return The fontIds List that is typically the fontAssets you declared on
     * [.TextDesign]
     */
    protected var fontIdentifiers: List<String> = emptyList()
        private set

    private var scale = 0f

    /**
     * Return the FontAssets of the given Identifiers, that you can access all needed fonts
     *
     * @return All needed fonts
     */
    protected open val fonts: Array<FontAsset?> by lazy {
        // Resolved once on first access, which needs a bound state handler. An identifier without
        // a matching asset leaves a null entry.
        Array(fontIdentifiers.size) { index ->
            assetConfig.findAssetForIdentifier(FontAsset::class, fontIdentifiers[index])
        }
    }

    /**
     * The list of listeners for the [.setSeed] function
     */
    protected val listeners = HashSet<SeedListener>()

    /**
     * Returns a reuse able [ProviderCache] of fonts that maybe used for different layout algorithm
     *
     * @return A Cache of fonts in random order, that is set by the actual seed
     */
    val pseudoFontRandom = ProviderCache { fonts }
            .also { provider: ProviderCache<FontAsset?> -> ListenerUtils.register(provider, listeners) }
    private val rangeRandom = PseudoRandomChooser()
            .also { chooser: PseudoRandomChooser -> ListenerUtils.register(chooser, listeners) }
    private val indexRandom = PseudoRandomChooser()
            .also { chooser: PseudoRandomChooser -> ListenerUtils.register(chooser, listeners) }

    /**
     * Create a TextDesign with the given id and a list of fonts (FontAsset) ids.
     *
     * TextDesigns supports the locked-mode, so every random thing is locked by the seed which is passed by [.setSeed].
     *
     * @param identifier      The id which defines the layout of the design (if the layout uses any id)
     * @param fontIdentifiers A list of fonts for the layout (if the layout uses any font)
     */
    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    override fun getAssetClass(): Class<out AbstractAsset> {
        // All subclasses report the base class, so every design is looked up as a TextDesign
        // asset.
        return TextDesign::class.java
    }

    /**
     * To support lock-mode we must set the seed dependent of the input string.
     * TextDesigns supports the locked-mode, so every random thing is locked by the seed which is passed.
     *
     * @param newSeed The new seed
     */
    fun setSeed(newSeed: Long) {
        // Each random source gets the same seed, so the same seed and text repeat the same line
        // counts, word split and fonts. The order of random calls in createLayout must stay fixed
        // for this to hold.
        for (l in listeners) l.setSeed(newSeed)
    }

    /**
     * To create some scale in the layout, a iterator var is used to count lines.
     *
     *
     *
     * If you want to create a default algorithm for choose count of lines, you can create it over here.
     *
     *
     * @param words An instance of all word and there information
     * @return Returns the maximal number of line that is allowed.
     */
    protected open fun calculateLineCount(words: Words): Int {
        // For 10 words, ceil(sqrt(10)) gives 4 lines; no words gives 0.
        return ceil(sqrt(words.size.toDouble())).toInt()
    }

    /**
     * A new section of layout algorithm.
     * Every line with less than three characters is merged into the neighbouring line
     * that has fewer characters (the following line if both are equal).
     *
     * @param text The input text
     * @return A list of lines which are used for the first step in [.createLayout]
     */
    protected open fun mergeShortWords(text: String): ArrayList<Words> {
        val lines: ArrayList<Words> = splitIntoLines(text)
        var indexOfShortWord: Int
        // The scan restarts after each merge because removing a line shifts the indices. It ends
        // when no short line remains or one line is left, which also ends the loop when a lone
        // short line has no neighbour.
        do {
            indexOfShortWord = -1
            val nextIt: Iterator<Words> = lines.iterator()
            var i = 0
            while (nextIt.hasNext()) {
                val words: Words = nextIt.next()
                if (words.countNumberOfCharacters() < 3) {
                    indexOfShortWord = i
                    break
                }
                i++
            }
            if (indexOfShortWord > -1) {
                // A missing neighbour counts as Int.MAX_VALUE, so it never wins the comparison
                // against an existing one.
                val patternBefore: Words? = lines.getOrNull(indexOfShortWord - 1)
                val patternAfter: Words? = lines.getOrNull(indexOfShortWord + 1)
                val before = patternBefore?.countNumberOfCharacters()
                        ?: Int.MAX_VALUE
                val after = patternAfter?.countNumberOfCharacters()
                        ?: Int.MAX_VALUE
                // The short line is only removed if there is a neighbour to take its words.
                if (before < after) {
                    // Equal counts fall through to the following line.
                    patternBefore?.addAll(lines.removeAt(indexOfShortWord))
                } else {
                    // Inserting at index 0 keeps the words in their original order.
                    patternAfter?.addAll(0, lines.removeAt(indexOfShortWord))
                }
            }
        } while (indexOfShortWord > -1 && lines.size > 1)
        return lines
    }

    private var background: TextDesignBackground? = null

    /**
     * Returns the text design background. If it is null,
     * there is none.
     *
     *
     * If you need to override the background by a getter, simply override this function.
     *
     * @return A text design background instance or null if none.
     */
    protected open fun getBackground(): TextDesignBackground? {
        return background
    }

    /**
     * Zero on every side unless a subclass changes it. Left and right are read as fractions of the
     * area weight.
     */
    protected val padding: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)

    /**
     * Calculates the distribution of words to lines, by given number of lines and words.
     *
     * @param lineCount number of expected lines
     * @param wordCount number of expected  words
     * @return A array which indicates how many words for each row are possible
     */
    private fun distributeWords(lineCount: Int, wordCount: Int): IntArray {
        // This is only reachable when an override makes calculateLineCount or countWords return 0
        // while words exist.
        if (lineCount == 0 && wordCount > 0) {
            throw IllegalArgumentException("zero lines by more then zero words")
        }
        val distribution = IntArray(lineCount)
        // Every line starts with one word, and the remaining words go to lines chosen by the
        // seeded indexRandom. For 3 lines and 7 words, 4 words are spread at random.
        for (i in 0 until lineCount) {
            distribution[i] = 1
        }
        for (i in lineCount until wordCount) {
            val index = indexRandom.nextIndex(lineCount)
            distribution[index]++
        }
        return distribution
    }

    private fun splitWordsByLines(input: Words, distribution: IntArray): ArrayList<Words> {
        val lines: ArrayList<Words> = ArrayList<Words>()
        var offset = 0
        for (line in distribution) {
            val end = offset + line
            // Clamping the end keeps the last slice inside the word list when the distribution
            // totals more than its size.
            val subList: List<String> = input.subList(offset, min(end, input.size))
            lines.add(Words(subList))
            offset = end
        }
        return lines
    }

    /**
     * Divides input text in lines. The words will not be merged. Short words not NICE!
     *
     *
     * In this way, you will have maximal count of lines after this step.
     *
     * @param rawText The input text
     * @return A list of lines.
     */
    private fun splitIntoLines(rawText: String): ArrayList<Words> {
        val all = Words()
        all.splitIntoWords(rawText)
        val lineCount: Int = calculateMaxLines(all)
        val distribution: IntArray = distributeWords(lineCount, all.size)
        return splitWordsByLines(all, distribution)
    }

    /**
     * Calculates how many lines can be used for the given words.
     * creates some range between [return, return*1.4].
     *
     * @param words The input words that will be splitted in to lines.
     * @return The max. count of lines you can use.
     */
    private fun calculateMaxLines(words: Words): Int {

        // calculate the base line count, that is the most
        var lines = calculateLineCount(words)

        // Add a random range
        if (words.size >= 4) {
            // Adds 0 to max(40% of lines, 1) extra lines, inclusive. For 10 words, 4 lines plus
            // 0..1; for 40 words, 7 lines plus 0..2.
            lines += rangeRandom.nextInRange(0..max(lines * 0.4f, 1f).toInt())
        }
        // Capped by the word count so every line can get at least one word; no words gives zero
        // lines.
        return min(lines, countWords(words))
    }

    /**
     * If needed, each word can be countWords as more as one word.
     *
     * @param words The [.countWords] input
     * @return The virtual size of the [Words].
     */
    protected open fun countWords(words: Words): Int {
        return words.size
    }

    /**
     * Normalizes the given test for the use in the layout engine.
     *
     *
     * You can override us but this function that you can change the layout.
     * Simply override this function for other normalization.
     *
     * @param inputText The input text as string
     * @return An normalized string that can be used for layout
     */
    protected open fun normalizeText(inputText: String): String {
        // Line breaks and tabs from the input are dropped, so only the layout decides where lines
        // break.
        return inputText.replace('\n', ' ')
                .replace('\t', ' ')
    }

    /**
     * This function builds a text layout TextDesignBlock for the given text.
     * It you need to use custom layout algorithm, you must override this function.
     *
     *
     *
     * The simple way to use the built in layout algorithm is to override some of the other following functions:
     * <br></br>- [TextDesign.calculateLineCount]
     * <br></br>- [TextDesign.mergeShortWords]
     * <br></br>- [TextDesign.prepareLines]
     * <br></br>- [TextDesign.layoutLines]
     * <br></br>- [TextDesign.createLine]
     *
     *
     * @param text       The RawText that should be transformed to a layout
     * @param areaWeight The space that the text layout can use for rendering
     * @return The config of the text layout that the engine can render
     */
    open fun createLayout(text: String, areaWeight: Float): TextDesignBlock {
        val inputText: String = normalizeText(text)
        var lines: ArrayList<Words> = mergeShortWords(inputText)
        lines = prepareLines(lines)
        val rawLines: List<TextDesignLayout> = layoutLines(
                lines, areaWeight
                - padding.getLeft() * areaWeight
                - padding.getRight() * areaWeight)
        // scale stays 0 unless a subclass calls setScale before this point.
        return TextDesignBlock(inputText, lines, padding, scale, rawLines, getBackground(), areaWeight)
    }

    /**
     * This method is called from [.createLayout].
     * You can use this method, prepare the input line fot the given layout algorithm.
     *
     *
     * Maybe you like to add some random or something like that. This is the right place for this.
     *
     * @param inputLines The List of Lines, which are typically the return from [.mergeShortWords]
     * @return The return of the given lines, which will be render.
     */
    protected open fun prepareLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        return inputLines
    }

    /**
     * A new section of layout algorithm.
     * This functions takes the line configuration, from [.mergeShortWords] and creates the
     * raw text layouts of it.
     *
     * @param lines The input from [.mergeShortWords] with small changes from [.prepareLines]
     * @param areaWeight The space that the text layout can use for rendering
     * @return A list of raw text layouts, ready for render
     */
    protected open fun layoutLines(
            lines: ArrayList<Words>,
            areaWeight: Float
    ): List<TextDesignLayout> {
        val lineCount: Int = lines.size
        val layouts: MutableList<TextDesignLayout> = ArrayList<TextDesignLayout>(lineCount)
        for (i in 0 until lineCount) {
            val words: Words = lines[i]
            // Fonts are drawn line by line from the seeded cache, so line order decides which font
            // each line gets. Each layout is prepared before it is stored.
            layouts.add(createLine(words, i, areaWeight, TextDesignAttributes(getFontForLine(i, words))).also { it.prepare() })
        }
        return layouts
    }

    /**
     * Choose the font for the given word chunk.
     * The default implementation uses pseudoFontRandom to choose something. You can change this.
     *
     * @param lineIndex The index of the line that can be placed for example in [Words.get]
     * @param words     The [Words] instance of the line
     * @return The FontAsset for the line.
     */
    protected open fun getFontForLine(lineIndex: Int, words: Words): FontAsset? {
        return pseudoFontRandom.next()
    }

    /**
     * Create a RawTextLayout, that represent the line of words, and let you calculate how to word wordwrapp
     *
     * @param words The words who should be placed as line
     * @param lineIndex The index of the line
     * @param lineWeight How much space is available
     * @param attributes The attributes to set font etc.
     * @return A RawTextLayout that can build a [TextDesignBlock] ready to render
     */
    protected open fun createLine(
            words: Words,
            lineIndex: Int,
            lineWeight: Float,
            attributes: TextDesignAttributes
    ): TextDesignLayout {
        return TextDesignSingleRow(words, lineWeight, attributes)
    }

    /**
     * Returns a config instance.
     *
     * @return Config instance
     */
    protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        // Not synchronized, and the first access throws unless setStateHandler was called.
        requiredStateHandler.getStateModel(AssetConfig::class.java)
    }

    /**
     * Sets the scale that is passed on to the created [TextDesignBlock].
     */
    protected fun setScale(scale: Float) {
        this.scale = scale
    }

    // ########## Parcelable compatibility ###########
    // ###############################################
    /**
     * Used to make this class parcelable.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Reads the font list right after the super fields, matching the order writeToParcel
        // writes them. A missing list throws here.
        fontIdentifiers = parcel.createStringArrayList()!!
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        super.writeToParcel(dest, flags)
        // With a null destination, nothing from this class is written.
        dest?.writeStringList(fontIdentifiers)
    }

    private var stateHandler: StateHandler? = null;
    fun setStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    protected val requiredStateHandler: StateHandler
        get() = stateHandler ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")

    companion object
}
