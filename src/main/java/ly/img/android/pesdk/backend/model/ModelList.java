/*
 * Contract for a list of models: it reports watched and ignored events, collects dependencies into
 * a set, and supports add, get, remove and clear.
 */
package ly.img.android.pesdk.backend.model;

import java.util.HashSet;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public interface ModelList {
    void collectDependencies(StateHandler stateModelList, HashSet<String> attachList);

    String[] getWatchedEvents();

    void add(Object obj);

    String[] getIgnoredEvents();

    void clear();

    Object get(int i);

    boolean readLock();

    boolean remove(Object x);
}
