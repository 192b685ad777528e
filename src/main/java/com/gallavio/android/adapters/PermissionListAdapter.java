/*
 * Lists permissions in a BaseAdapter. Each row shows an image and a line made of the name followed
 * by the description, with the name in bold. Every getView call inflates a new row and fills it
 * from the matching PermissionInfo.
 */
package com.gallavio.android.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.util.StringUtil;

import java.util.List;

public class PermissionListAdapter extends BaseAdapter {

    private List<PermissionInfo> permissionInfos;

    public PermissionListAdapter(List<PermissionInfo> permissionInfos) {
        this.permissionInfos = permissionInfos;
    }

    @Override
    public int getCount() {
        return permissionInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return permissionInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated each time, so no values carry over from an earlier position.
        View view = createView(parent);
        PermissionInfo permissionInfo = permissionInfos.get(position);
        bound(view, permissionInfo);
        return view;
    }

    private View createView(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.single_permission_layout, parent, false);
    }

    private View bound(View view, PermissionInfo permissionInfo) {
        // For example, name "Camera" with description "to take photos" gives "Camera to take
        // photos"; setTextWithSpan gets the name as the target of the bold span.
        String description = permissionInfo.getName() + " " + permissionInfo.getDescription();
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        SpannableStringBuilder authorSpan = StringUtil.setTextWithSpan(description, permissionInfo.getName(), boldSpan);
        TextView permissionText = view.findViewById(R.id.permission_description);
        permissionText.setText(authorSpan);
        ImageView permissionImage = view.findViewById(R.id.permission_image);
        permissionImage.setImageResource(permissionInfo.getImageId());
        return view;
    }

    /**
     * Value holder for one row; its fields are set only in the constructor and have getters only.
     */
    public static class PermissionInfo {
        private int imageId;
        private String name;
        private String description;

        public PermissionInfo(int imageId, String name, String description) {
            this.imageId = imageId;
            this.name = name;
            this.description = description;
        }

        public int getImageId() {
            return imageId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
