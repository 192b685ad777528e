package com.gallavio.android.controller;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.gallavio.android.fragments.AndroidFileBrowserView;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives an {@link AndroidFileBrowserView}: lists one folder of the device storage (folders
 * first, then files, by name), opens a folder when it is clicked and goes back up to the parent
 * folder on back, never above the storage root.
 */
public class AndroidFileBrowserViewController implements AdapterView.OnItemClickListener {

    protected final AndroidFileBrowserView view;
    protected final Controller controller;
    protected final Localization localization;

    private final File rootFolder;
    private File currentFolder;
    private FileListAdapter listAdapter;

    public AndroidFileBrowserViewController(AndroidFileBrowserView view, Controller controller) {
        this.view = view;
        this.controller = controller;
        this.localization = controller.getLocalization();
        this.rootFolder = Environment.getExternalStorageDirectory();
    }

    /**
     * Shows the current folder; the storage root the first time. The view is retained, so after a
     * recreation browsing goes on where it was.
     */
    public void init() {
        if (currentFolder == null) {
            currentFolder = rootFolder;
        }
        showFolder(currentFolder);
    }

    public File getCurrentFolder() {
        return currentFolder;
    }

    /**
     * The files (not folders) of the current folder.
     */
    protected List<File> getCurrentFolderFiles() {
        List<File> files = new ArrayList<File>();
        if (listAdapter != null) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                File file = listAdapter.getItem(i);
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    protected void showFolder(File folder) {
        currentFolder = folder;

        List<File> content = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden()) {
                    content.add(file);
                }
            }
        }
        Collections.sort(content, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        });

        listAdapter = new FileListAdapter(view.getContainerActivity(), content);
        view.setPath(folder.getAbsolutePath());
        view.setEmptyViewText(localization.getLanguage("filebrowser_empty_folder"));
        view.setListAdapter(listAdapter);
    }

    /**
     * Redraws the rows, after their state changed.
     */
    protected void refreshList() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        File file = listAdapter.getItem(position);
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            onFileClicked(file);
        }
    }

    /**
     * A file of the current folder was clicked. Browsing alone does nothing with it.
     */
    protected void onFileClicked(File file) {
    }

    /**
     * Whether a file's row is shown checked. Browsing alone checks none.
     */
    protected boolean isFileChecked(File file) {
        return false;
    }

    /**
     * The row layout: one line of text.
     */
    protected int getRowLayout() {
        return android.R.layout.simple_list_item_1;
    }

    /**
     * Moves up to the parent folder.
     *
     * @return false at the storage root, so the caller handles back itself
     */
    public boolean onBackPressed() {
        if (currentFolder == null || currentFolder.equals(rootFolder) || currentFolder.getParentFile() == null) {
            return false;
        }
        showFolder(currentFolder.getParentFile());
        return true;
    }

    /**
     * One row per folder entry: its name, a folder's followed by "/".
     */
    private class FileListAdapter extends ArrayAdapter<File> {

        FileListAdapter(Context context, List<File> files) {
            super(context, getRowLayout(), android.R.id.text1, files);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            File file = getItem(position);
            TextView text = (TextView) row.findViewById(android.R.id.text1);
            text.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
            if (row instanceof Checkable) {
                ((Checkable) row).setChecked(file.isFile() && isFileChecked(file));
            }
            return row;
        }
    }
}
