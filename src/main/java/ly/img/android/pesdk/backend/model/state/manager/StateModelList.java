/*
 * Base ModelList whose item operations all delegate to an internal ItemList. collectDependencies
 * stores the StateHandler and key set, and it must be called before getState, which looks states
 * up through that handler.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import java.util.HashSet;

import ly.img.android.pesdk.backend.model.ModelList;
import ly.img.android.pesdk.utils.ItemList;

public abstract class StateModelList
        implements ModelList {

    protected HashSet<String> keys;

    private StateHandler handler;
    private ItemList<Object> items = new ItemList<>();

    @Override
    public void collectDependencies(StateHandler stateHandler, HashSet<String> keys) {
        this.handler = stateHandler;
        this.keys = keys;
    }

    @Override
    public void add(Object item) {
        items.add(item);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public boolean readLock() {
        return items.readLock();
    }

    @Override
    public boolean remove(Object item) {
        return items.remove(item);
    }

    public <StateClass extends StateObservable>
    StateClass getState(Class<StateClass> cls) {
        return handler.getStateModel(cls);
    }
}
