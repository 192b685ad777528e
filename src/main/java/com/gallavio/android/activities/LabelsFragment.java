package com.gallavio.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.adapter.LabelsRVAdapter;
import com.gallavio.android.controller.AdapterProviderFactory;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelsViewController;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.LabelsView;
import com.gallavio.montage.MontagePlayer;

/**
 * The fragment listing a source's labels (albums, highlights); its arguments name the source
 * ("REFRESHABLE_PLUGIN_ID_PARAM"), the label origins, the labels provider and the layout.
 * Each resume synchronizes the labels with the server and shows them; while none shows, the
 * controller's empty (or loading) view does.
 */
public class LabelsFragment extends BasicFragment implements LabelsView {

    protected final Controller controller = Controller.getInstance();
    protected SourcePlugin sourcePlugin;
    protected LabelsViewController labelsViewController;
    protected RecyclerView labelsRecyclerView;
    private LabelsRVAdapter labelsAdapter;
    private View emptyView;
    private ImageView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourcePlugin = controller.getRefreshablePluginManager().getSourcePlugin(getArgs().getInt(
                "REFRESHABLE_PLUGIN_ID_PARAM", 2048));
    }

    private Bundle getArgs() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fralabels, container, false);
        labelsViewController = createLabelsViewController();
        labelsAdapter = createAdapter();
        setupRecyclerView(rootView);
        emptyView = rootView.findViewById(R.id.labels_empty);
        ((TextView) rootView.findViewById(R.id.labels_empty_title)).setText(labelsViewController.getEmptyViewTitle());
        ((TextView) rootView.findViewById(R.id.labels_empty_text)).setText(labelsViewController.getEmptyViewText());
        ImageView emptyImage = rootView.findViewById(R.id.labels_empty_image);
        if (labelsViewController.getEmptyViewResourceId() != 0) {
            emptyImage.setImageResource(labelsViewController.getEmptyViewResourceId());
        }
        loadingView = rootView.findViewById(R.id.labels_loading);
        if (labelsViewController.getLoadingViewImage() != 0) {
            loadingView.setImageResource(labelsViewController.getLoadingViewImage());
        }
        getRecyclerViewAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        });
        return rootView;
    }

    /**
     * The controller of the labels of the arguments' origins, newest first.
     */
    @NonNull
    protected LabelsViewController createLabelsViewController() {
        String[] origins = getArgs().getStringArray("EXTRA_LABELS_VIEW_ORIGINS");
        return new LabelsViewController(this, sourcePlugin, controller, (Screen) getContainerUiScreen(),
                origins != null ? origins : new String[]{Labels.Origin.DEFAULT.toString()},
                "created", false, MontagePlayer.from(this));
    }

    /**
     * The adapter of the arguments' labels provider.
     */
    protected LabelsRVAdapter createAdapter() {
        String provider = getArgs().getString("EXTRA_LABELS_PROVIDER_TYPE", AdapterProviderFactory.PROVIDER_LABELS_LIST);
        return AdapterProviderFactory.getAdapterProvider(provider)
                .createAdapter(sourcePlugin, (Screen) getContainerUiScreen(), labelsViewController);
    }

    /**
     * The adapter the list shows: the labels adapter, unless a subclass shows more.
     */
    protected RecyclerView.Adapter getRecyclerViewAdapter() {
        return labelsAdapter;
    }

    protected void setupRecyclerView(View rootView) {
        labelsRecyclerView = rootView.findViewById(R.id.labels_list);
        boolean grid = "GRID".equals(getArgs().getString("EXTRA_LAYOUT_TYPE"));
        labelsRecyclerView.setLayoutManager(grid ? new GridLayoutManager(getContext(), 2)
                : new LinearLayoutManager(getContext()));
        labelsRecyclerView.setAdapter(getRecyclerViewAdapter());
    }

    @Override
    public void resume() {
        super.resume();
        if (!runOnSeparateThread()) {
            updateLabels(labelsViewController.computeLabels());
        }
        setLoadingViewVisibility(true);
        labelsViewController.refresh();
    }

    @Override
    public void onDestroyView() {
        labelsViewController.dispose();
        super.onDestroyView();
    }

    /* LabelsView */

    @Override
    public void updateLabels(Cursor labels) {
        if (labelsAdapter != null) {
            labelsAdapter.changeCursor(labels);
        }
        setLoadingViewVisibility(labelsViewController.isLoading());
    }

    protected boolean isEmptyViewVisible() {
        return getRecyclerViewAdapter().getItemCount() == 0;
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(isEmptyViewVisible() && loadingView.getVisibility() != View.VISIBLE
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the loading view while the list is loading and empty.
     */
    protected void setLoadingViewVisibility(boolean loading) {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(loading && isEmptyViewVisible() ? View.VISIBLE : View.GONE);
        updateEmptyView();
    }

    /**
     * Opens the label's items (playing its montage first when asked).
     */
    protected void launchSourceFilteredView(Label label, boolean playMontage) {
        labelsViewController.onLabelClick(label, playMontage);
    }

    /**
     * @return true when the long click was handled; by default it opens the label
     */
    public boolean handleLabelLongClick(Label label) {
        launchSourceFilteredView(label, false);
        return true;
    }

    /**
     * Whether the stored labels are read only on a separate thread, with the server's (the
     * default), or also at once on the caller's before that.
     */
    public boolean runOnSeparateThread() {
        return true;
    }
}
