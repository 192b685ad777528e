package com.gallavio.ui.share

/**
 * A card of the share hub (ShareFragment) as ShareAdapter binds it: its icon, title and
 * description, its action's label and what a tap does, and whether the feature is already in use
 * (activated cards show no action button and a tinted icon).
 */
class ShareEntry(
    val imageId: Int,
    val title: String,
    val description: String,
    val actionText: String,
    val onClick: () -> Unit,
    val activateCallback: () -> Boolean
)
