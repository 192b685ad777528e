/*
 * Receives the key given to StateObservable.notifyChange.
 */
package ly.img.android.pesdk.backend.model.state.manager;

public interface StateChangeListener {

    void onChanged(String key);

}
