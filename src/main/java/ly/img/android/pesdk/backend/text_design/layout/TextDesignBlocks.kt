package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignBlock
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignSingleRow
import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.common.random.ListenerUtils
import ly.img.android.pesdk.common.random.PseudoRandomIndex
import ly.img.android.pesdk.common.random.PseudoRandomList
import ly.img.android.pesdk.kotlin_extension.get

/**
 * Text design that lays out the lines as blocks. Some of the lines are drawn on a banderole.
 */
open class TextDesignBlocks : TextDesign {

    private var maskUsed = false
    private var background2: TextDesignBackground? = null
    /**
     * Gives subclasses read access to the mask state of the current layout.
     */
    protected val isMaskUsed: Boolean get() = maskUsed

    /**
     * These ranges must match the when branches in createLine, whose else branch throws
     * RuntimeException.
     */
    private val pseudoRandomRowTypeLessThan3Words = PseudoRandomIndex { 0..2 }.also { ListenerUtils.register(it, listeners) }
    private val pseudoRandomRowTypeMoreThan3Words = PseudoRandomIndex { 0..3 }.also { ListenerUtils.register(it, listeners) }


    /**
     * This is the list of all possible banderoles that are used in this type.
     */
    protected lateinit var banderoles: List<TextDesignBanderole>

    /**
     * The lambda reads banderoles only when called. That matters because the constructor body
     * assigns the lateinit list after this initializer has run.
     */
    private val pseudoRandomBanderoles = PseudoRandomList { banderoles }.also { ListenerUtils.register(it, listeners) }

    override val background: TextDesignBackground? get() = background2


    override fun createLayout(text: String, scale: Float): TextDesignBlock {
        // The mask flag is reset for each layout because createMaskedRow gives a banderole only to
        // the first masked row. Without this reset, once one layout had used a banderole, every
        // later layout would get none.
        maskUsed = false
        return super.createLayout(text, scale)
    }

    /**
     * Constructor of this Type.
     */
    constructor(
        identifier: String,
        fonts: List<String>,
        banderoles: List<TextDesignBanderole> = defaultBanderoles
    ) : super(identifier, fonts) {
        padding.set(0f, 0f, 0f, 0f)
        @Suppress("MagicNumber")
        scale = 10f / 1200f

        this.banderoles = banderoles
    }

    /**
     * Converts the given text to uppercase.
     *
     * @param inputText The text to convert.
     * @return The converted text.
     */
    override fun normalizeText(inputText: String): String {
        // toUpperCase() without a locale uses the default locale.
        return super.normalizeText(inputText).toUpperCase()
    }

    /**
     * This method is called to create one line of the block type.
     * The row type is chosen pseudo randomly.
     */
    override fun createLine(
        words: Words,
        lineIndex: Int,
        scale: Float,
        attributes: TextDesignAttributes
    ): TextDesignLayout {
        // Lines with fewer than 3 words only choose between masked and plain; index 0 of 0..2 asks
        // for a banderole. Longer lines choose among four row types.
        return if (words.size < 3) {
            @Suppress("MagicNumber")
            val maskType = when (pseudoRandomRowTypeLessThan3Words.next()) {
                0 -> TextMaskType.masked
                1, 2 -> TextMaskType.noMask
                else -> throw RuntimeException("Random out of range")
            }
            createMaskedRow(words, maskType, scale, attributes)
        } else {
            @Suppress("MagicNumber")
            when (pseudoRandomRowTypeMoreThan3Words.next()) {
                0 -> TextDesignRowTriple(words, scale, attributes, TextDesignRowTriple.Orientation.left)
                1 -> TextDesignRowTriple(words, scale, attributes, TextDesignRowTriple.Orientation.right)
                2 -> createMaskedRow(words, TextMaskType.masked, scale, attributes)
                3 -> TextDesignSingleRow(words, scale, attributes)
                else -> throw RuntimeException("Random out of range")
            }
        }
    }

    /**
     * This method is called to create a new row with a banderole or without one.
     * Only the first masked row of a layout gets a banderole.
     */
    protected open fun createMaskedRow(
        words: Words,
        type: TextMaskType,
        scale: Float,
        attributes: TextDesignAttributes
    ): TextDesignLayout {
        // Once this layout has a banderole, every further masked request becomes a plain row, so a
        // layout holds at most one banderole.
        val mask = if (maskUsed) TextMaskType.noMask else type
        return when (mask) {
            TextMaskType.masked -> {
                maskUsed = true
                val banderole = pseudoRandomBanderoles.next()
                // A banderole row ignores the passed attributes and uses the banderole's own font,
                // centered.
                val fontAttributes = TextDesignAttributes(
                    font = assetConfig[FontAsset::class, banderole.fontId],
                    align = Paint.Align.CENTER
                )
                TextDesignRowMasked(words, scale, fontAttributes, banderole.image, banderole.scaledInsets(scale), null, -1)
            }
            TextMaskType.noMask -> TextDesignSingleRow(words, scale, attributes)
        }
    }

    /**
     * Parcelable stuff
     */
    companion object {
        /**
         * The default identifier.
         */
        @JvmField
        var defaultIdentifier: String = "imgly_text_design_blocks"

        private val defaultFonts = listOf("imgly_font_campton_bold")

        @Suppress("MagicNumber")
        private val defaultBanderoles = listOf(
            TextDesignBanderole.BLACK_BACKGROUND,
            TextDesignBanderole.SMALL
        )

        /**
         * Needed for Android Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignBlocks> = object : Parcelable.Creator<TextDesignBlocks> {
            override fun createFromParcel(source: Parcel): TextDesignBlocks? = TextDesignBlocks(source)
            override fun newArray(size: Int): Array<TextDesignBlocks?> = arrayOfNulls(size)
        }

    }

    /**
     * Whether a row is drawn on a banderole.
     */
    protected enum class TextMaskType {
        noMask, masked
    }

    /**
     * The default constructor to use this type.
     */
    constructor() : this(defaultIdentifier, defaultFonts, defaultBanderoles)

    /**
     * The default constructor for parcelable. Needed for parceling this type.
     *
     * @param parcel Handled over parcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // This path skips the primary constructor, so padding and scale are repeated here and must
        // stay equal to it.
        padding.set(0f, 0f, 0f, 0f)
        @Suppress("MagicNumber")
        scale = 10f / 1200f
        // This must be read after super's fields, in the order writeToParcel writes them. The !!
        // throws if the parcel holds no list.
        this.banderoles = parcel.createTypedArrayList(TextDesignBanderole.CREATOR)!!
    }

    /**
     * Needed for Android Parcelable.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        super.writeToParcel(dest, flags)
        dest?.writeTypedList(banderoles)
    }

}
