package com.gallavio.client.controller;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.storage.Tuple;
import com.gallavio.util.RXUtils;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of a screen that shows the items of one label.
 */
public class LabelViewPresenter {

    /**
     * The screen's side.
     */
    public interface LabelView {
        void showLabelItems(List<Tuple> items);
    }

    protected final Controller controller;
    protected final SourcePlugin sourcePlugin;
    protected final Long labelId;
    private final LabelView view;
    private final LabelItemsProvider itemsProvider;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LabelViewPresenter(Controller controller, LabelView view, SourcePlugin sourcePlugin,
                              Long labelId, LabelItemsProvider itemsProvider) {
        this.controller = controller;
        this.view = view;
        this.sourcePlugin = sourcePlugin;
        this.labelId = labelId;
        this.itemsProvider = itemsProvider;
    }

    /**
     * Reads the label's items off the main thread and gives them to the view on it. Failures are
     * only logged.
     */
    public void loadItems() {
        disposables.add(Single.fromCallable(() -> itemsProvider.getItems(labelId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showLabelItems, RXUtils.LOG_ERROR));
    }

    /**
     * Stops the loads still running; the view is going away.
     */
    public void destroy() {
        disposables.dispose();
    }
}
