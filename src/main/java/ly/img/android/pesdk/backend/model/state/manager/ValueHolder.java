/*
 * Getter and setter for a single value of type T.
 */
package ly.img.android.pesdk.backend.model.state.manager;

public interface ValueHolder<T> {
    T getValue();

    void setValue(T value);
}
