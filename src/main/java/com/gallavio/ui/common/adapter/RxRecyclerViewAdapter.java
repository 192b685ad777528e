/*
 * Adapter whose contents come from an RxJava Observable of whole lists. Each emission, delivered
 * on the main thread, replaces the current list and refreshes every row. It subscribes in the
 * constructor, disposes the subscription when detached from a RecyclerView and resubscribes on
 * reattach. Holders come from the factory and are bound with the current span count.
 */
package com.gallavio.ui.common.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.util.RXUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;

public class RxRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> implements SpannableAdapter {

    /**
     * Holds the list subscription; an empty set means none is active.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final BaseViewHolderFactory<T> viewHolderFactory;
    private List<T> currentList;
    private final Observable<List<T>> observable;
    private int spanCount = 1;

    public RxRecyclerViewAdapter(Observable<List<T>> observable, BaseViewHolderFactory<T> viewHolderFactory) {
        this.viewHolderFactory = viewHolderFactory;
        // Starts empty, so the item count is 0 until the first list arrives.
        this.currentList = Collections.emptyList();
        this.observable = observable;
        subscribeToObservable();
    }

    private void subscribeToObservable() {
        this.disposables.add(this.observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(currentList -> {
                    this.currentList = currentList;
                    notifyDataSetChanged();
                }, RXUtils.LOG_ERROR));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The constructor already subscribed, so the first attach adds nothing. A new subscription
        // is made only after a detach has cleared the set.
        if (disposables.size() == 0) {
            subscribeToObservable();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // clear disposes the subscription but keeps the container usable, so a later add still
        // works, unlike dispose.
        disposables.clear();
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderFactory.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        holder.setCurrentItem(currentList.get(position), spanCount);
    }

    @Override
    public int getItemCount() {
        return currentList.size();
    }

    @Override
    public void setSpanCount(int spanCount) {
        // The new span count affects only rows bound afterwards; no refresh is triggered here.
        this.spanCount = spanCount;
    }
}
