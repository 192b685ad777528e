/*
 * Row for video posts. It binds exactly like the base holder and then shows an overlay image on
 * top of the cover, found in the same inflated layout.
 */
package com.gallavio.ui.blog.listpost;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.client.localization.Localization;
import com.gallavio.domain.service.IImageUrlProvider;
import com.gallavio.domain.service.ImageLoader;

public class VideoBlogPostViewHolder extends BlogPostViewHolder {

    private ImageView blogPostCoverVideoOverlay;

    public VideoBlogPostViewHolder(View itemView, IImageUrlProvider imageUrlProvider, ImageLoader imageLoader, Actions userActions, RecyclerView recyclerView, Localization localization) {
        super(itemView, imageUrlProvider, imageLoader, userActions, recyclerView, localization);
        this.blogPostCoverVideoOverlay = itemView.findViewById(R.id.blog_post_cover_video_overlay);
    }

    @Override
    protected void setView(int spanCount) {
        // The base binding runs first. The overlay is made visible on every bind and never hidden,
        // so this holder suits only rows of the video view type.
        super.setView(spanCount);
        blogPostCoverVideoOverlay.setVisibility(View.VISIBLE);
    }
}
