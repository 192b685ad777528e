/*
 * Blog post list adapter that picks each row's view type from the first entry of the post's types.
 * Holders come from BlogPostViewHolderFactory, bound to the host fragment, the list and the intent
 * subject.
 */
package com.gallavio.ui.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.blog.model.BlogPost;
import com.gallavio.ui.blog.listpost.BlogPostListViewModel;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class BlogPostAdapter extends RecyclerViewAdapter<BlogPost> {

    public static final int VIEW_TYPE_PICTURE = 1;
    public static final int VIEW_TYPE_VIDEO = 2;

    public BlogPostAdapter(List<BlogPost> items, Fragment hostFragment,
                           RecyclerView recyclerView,
                           PublishSubject<BlogPostListViewModel.Intent> blogPublicSubject) {
        super(items, BlogPostViewHolderFactory.from(hostFragment, recyclerView, blogPublicSubject));
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first entry counts, and matching is case-sensitive. ["videos","picture"] gives
        // VIDEO. ["picture","video"], an empty list or null gives PICTURE.
        List<String> types = getItemAt(position).getTypes();
        String type = types != null && !types.isEmpty() ? types.get(0) : "";
        if ("video".equals(type) || "videos".equals(type)) {
            return VIEW_TYPE_VIDEO;
        }
        return VIEW_TYPE_PICTURE;
    }
}
