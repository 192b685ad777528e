package com.gallavio.firsthighlight

import com.zomato.photofilters.imageprocessors.Filter

/**
 * The effects a picture of the day can be shown with; a picture keeps the effect's name.
 */
enum class POTDEffect(val filter: Filter) {
    THE_ONLY_FILTER_WE_LIKE(SepiaFilterProvider().getSepiaFilter())
}
