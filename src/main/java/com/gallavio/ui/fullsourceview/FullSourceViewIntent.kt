package com.gallavio.ui.fullsourceview

/**
 * What a full source view asks of its controller.
 */
sealed class FullSourceViewIntent {

    /** The first load of the items. */
    class FirstLoad : FullSourceViewIntent()

    /** The items changed: load them again. */
    class ReloadIntent : FullSourceViewIntent()

    /** A filter or the search text changed. */
    class FilterChanged : FullSourceViewIntent()

    /** Add the items to a folder the user picks. */
    class AddToFolder(val itemIds: List<Long>) : FullSourceViewIntent()
}
