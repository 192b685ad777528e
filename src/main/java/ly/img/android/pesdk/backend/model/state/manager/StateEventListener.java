/*
 * SettingsList builds one reflectively and calls onAttached with itself.
 */
package ly.img.android.pesdk.backend.model.state.manager;

public interface StateEventListener {
    void onAttached(StateContainer stateContainer);

    void onAdded(Object item);

    void onRemoved(Object item);

    void onKeyChanged(String key);
}
