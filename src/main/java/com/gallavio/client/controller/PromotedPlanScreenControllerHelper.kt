/*
 * Compares features by name only and keeps the order of those left.
 */
package com.gallavio.client.controller

import com.gallavio.dal.userfeature.UserFeature
import com.gallavio.features.model.Feature

/**
 * Filter out PDFVIEWER when VIEWANDEDIT is present
 */
fun removePdfIfOfficeIsThere(features: List<Feature>) =
    if (features.firstOrNull { it.name == UserFeature.VIEWANDEDIT.featureName } != null) {
        features.filter { it: Feature ->
            it.name != UserFeature.PDFVIEWER.featureName
        }
    } else {
        // Without VIEWANDEDIT, the input list itself is returned, not a copy.
        features
    }
