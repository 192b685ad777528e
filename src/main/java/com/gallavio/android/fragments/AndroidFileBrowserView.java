/*
 * Implements the view side of a file browser; navigation and listing live in a controller. The
 * fragment is retained, so the controller it creates once in onCreate survives configuration
 * changes. onCreateView wires the widgets, makes the controller the list's click listener,
 * reapplies any stored adapter, and then calls the controller's init. Subclasses replace the
 * controller through the factory method.
 */
package com.gallavio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavio.android.AppInitializer;
import com.gallavio.android.activities.BasicFragment;
import com.gallavio.android.controller.AndroidFileBrowserViewController;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.view.FileBrowserView;

import java.io.File;

public class AndroidFileBrowserView extends BasicFragment implements FileBrowserView {

    private TextView pathTextView;
    private TextView emptyTextView;
    private ListView listView;
    /**
     * Stored so that an adapter set before the view exists is applied in onCreateView.
     */
    private ListAdapter listAdapter;

    private AndroidFileBrowserViewController fileBrowserViewController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not destroyed on configuration change, so onCreate and the
        // controller creation run once per instance.
        this.setRetainInstance(true);
        // Goes through the overridable factory so subclasses get their own controller type.
        fileBrowserViewController = createFileBrowserViewController(AppInitializer.i(getContainerActivity()).getController());
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.frafilebrowser, container,false);

        pathTextView = (TextView)view.findViewById(R.id.frafilebrowser_path);
        emptyTextView = (TextView)view.findViewById(R.id.frafilebrowser_emptyview);

        listView = (ListView)view.findViewById(R.id.frafilebrowser_list);
        // The empty view is shown whenever the adapter is null or has no items.
        listView.setEmptyView(emptyTextView);
        listView.setOnItemClickListener(fileBrowserViewController);

        // Reapplies the stored adapter. It is null if none has been set yet.
        listView.setAdapter(listAdapter);
        // Called after the widgets are assigned, so any setPath or setEmptyViewText made during
        // init reaches them instead of being dropped by the null checks.
        fileBrowserViewController.init();
        return view;
    }

    protected AndroidFileBrowserViewController createFileBrowserViewController(Controller controller) {
        return new AndroidFileBrowserViewController(this, controller);
    }

    public AndroidFileBrowserViewController getFileBrowserViewController() {
        return fileBrowserViewController;
    }

    /**
     * Unlike the adapter, the path is not stored. A call made before the view exists is lost.
     */
    public void setPath(String path) {
        if(pathTextView != null) {
            pathTextView.setText(path);
        }
    }

    public void setEmptyViewText(String emptyViewText) {
        if(emptyTextView != null) {
            emptyTextView.setText(emptyViewText);
        }
    }

    public File getCurrentFolder() {
        if(fileBrowserViewController != null) {
            return fileBrowserViewController.getCurrentFolder();
        } else {
            return null;
        }
    }
    
    public void setListAdapter(ListAdapter listAdapter) {
        this.listAdapter = listAdapter;
        if(listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Returns false, meaning back was not consumed, when there is no controller; otherwise the
     * controller decides.
     */
    public boolean onBackPressed() {
        if(fileBrowserViewController != null) {
            return fileBrowserViewController.onBackPressed();
        } else {
            return false;
        }
    }

}
