package ly.img.android.pesdk.backend.model;

/**
 * Base Update listener.
 *
 * @see #onModelRemoved(ModelList) onModelRemoved
 * @see #onModelAdded(ModelList) onModelAdded()
 */
public interface ModelListener {
    /**
     * The ModelList itself is passed, not a single element of it.
     */
    void onModelAdded(ModelList newItem);

    void onModelRemoved(ModelList oldItem);
}
