package com.gallavio.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The part of {@link MediaUtils} that does not depend on the platform: which items the face hint
 * has already been shown for.
 */
public abstract class BaseMediaUtils implements MediaUtils {

    private final Set<Long> faceHintDisplayedItems = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Records that the face hint was shown for the item.
     */
    public void setFaceHintDisplayed(Long itemId) {
        if (itemId != null) {
            faceHintDisplayedItems.add(itemId);
        }
    }

    @Override
    public boolean isFaceHintHasBeenDisplayedForAnyOf(Vector<Long> selection) {
        if (selection == null) {
            return false;
        }
        for (Long itemId : selection) {
            if (itemId != null && faceHintDisplayedItems.contains(itemId)) {
                return true;
            }
        }
        return false;
    }
}
