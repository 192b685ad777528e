/*
 * Lists feature hint cards, each with an image, title, description and button, as a single view
 * type inside MultipleRVAdapterWrapper. Title, description and button text arrive as streams from
 * each FeatureHint and are subscribed on bind. The subscriptions are kept per holder in
 * holderDisposableMap, so rebinding a holder first drops the ones it had. setItems disposes every
 * holder's subscriptions, swaps the list and refreshes. Tapping either the card or its button runs
 * the hint's action.
 */
package com.gallavio.android.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.adapter.MultipleRVAdapterWrapper;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.NotificationTriggerFactory;
import com.gallavio.util.RXUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighlightsFeatureHintAdapter extends MultipleRVAdapterWrapper.ViewTypeMappedAdapter {
    private static final String TAG_LOG = HighlightsFeatureHintAdapter.class.getSimpleName();
    /**
     * View type id, registered in the static map under the string key, so every instance shares
     * the same mapping.
     */
    public static final int FEATURE_HINT_VIEW_TYPE  = 99823;
    private static final String FEATURE_HINT_VIEW_TYPE_STRING  = "featureHint_viewType";

    private static final Map<String,Integer> VIEW_TYPE_MAP = new HashMap<>();

    static {
        VIEW_TYPE_MAP.put(FEATURE_HINT_VIEW_TYPE_STRING,FEATURE_HINT_VIEW_TYPE);
    }

    private List<FeatureHint> items;
    /**
     * One CompositeDisposable per holder, replaced on every bind so only the current item's
     * streams write into that holder's views.
     */
    private final Map<HighlightsFeatureHintAdapter.HighlightsFeatureHintViewHolder, CompositeDisposable> holderDisposableMap = new HashMap<>();

    public HighlightsFeatureHintAdapter(List<FeatureHint> items) {
        this.items = items;
    }

    @Override
    public MultipleRVAdapterWrapper.ViewTypeMap getViewTypeMap() {
        return new MultipleRVAdapterWrapper.ViewTypeMap(VIEW_TYPE_MAP);
    }

    @SuppressLint("CheckResult")
    public void setItems(List<FeatureHint> items){
        // The steps run in sequence: dispose each holder's composite, then clear the map and swap
        // the list, then notify. This order keeps old streams from setting text after the new list
        // shows. The returned Disposable is not kept, hence the CheckResult suppression.
        Observable.fromIterable(holderDisposableMap.values())
                  .subscribeOn(AndroidSchedulers.mainThread())
                  .doOnNext(CompositeDisposable::dispose)
                  .ignoreElements().andThen(Completable.fromAction(() ->{
                      holderDisposableMap.clear();
                      this.items = items;
        }))
                  .andThen(Completable.fromAction(()-> notifyDataSetChanged()))
                  .subscribe(RXUtils.DO_NOTHING,RXUtils.LOG_ERROR);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Disposes each holder's composite but leaves the map entries in place; setItems or a
        // rebind replaces them.
        for (Disposable disposable : holderDisposableMap.values()) {
            RXUtils.dispose(disposable);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.lay_highlights_feature_hint,viewGroup,false);
        return new HighlightsFeatureHintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        HighlightsFeatureHintViewHolder holder = (HighlightsFeatureHintViewHolder) viewHolder;
        // A holder reused, say from position 0 to position 3, would otherwise keep receiving text
        // from item 0's streams.
        CompositeDisposable holderDisposable = holderDisposableMap.get(holder);
        if(holderDisposable != null) holderDisposable.dispose();
        holderDisposable = new CompositeDisposable();
        holderDisposableMap.put(holder,holderDisposable);
        FeatureHint item = items.get(i);
        // Stores the item's feature id on the holder, where getType can read it back.
        holder.setType(item.getFeatureId());
        holder.itemView.setOnClickListener(v -> item.getAction().run());
        // Each text stream is observed on the main thread because setText touches views; the three
        // subscriptions end together when this composite is disposed.
        holderDisposable.addAll(item.getButtonText()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(holder.btn::setText,RXUtils.LOG_ERROR),
                item.getTitle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(holder.title::setText,RXUtils.LOG_ERROR),
                item.getDescription()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(holder.description::setText,RXUtils.LOG_ERROR));
        holder.btn.setOnClickListener(v -> item.getAction().run());
        // The image is a plain resource id, so it is set at once with no subscription.
        holder.img.setImageResource(item.getImageID());
    }

    @Override
    public int getItemViewType(int position) {
        return FEATURE_HINT_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the single entry in VIEW_TYPE_MAP.
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the hashCode of the object that getDescription returns.
        return items.get(position).getDescription().hashCode();
    }

    /**
     * Looks up its four views once per inflated layout, so binds only set values.
     */
    public static class HighlightsFeatureHintViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView description;
        private TextView title;
        private TextView btn;
        private NotificationTriggerFactory.Type type;

        public HighlightsFeatureHintViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_feature_hint_title);
            description = itemView.findViewById(R.id.txt_feature_hint_description);
            btn = itemView.findViewById(R.id.btn_feature_hint_enable);
            img = itemView.findViewById(R.id.img_feature_hint_img);
        }

        public NotificationTriggerFactory.Type getType() {
            return type;
        }

        public void setType(NotificationTriggerFactory.Type type) {
            this.type = type;
        }
    }
}
