/*
 * Builds blog post view holders for the adapter. It inflates the same layout for every view type
 * and wraps it in a video holder or a plain one. Each holder gets the shared image loader and URL
 * provider, the localization and a new open-post action. That action starts DetailBlogPostActivity
 * from the host fragment with a request code, so the fragment receives the result.
 */
package com.gallavio.ui.common.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.domain.service.IImageUrlProvider;
import com.gallavio.domain.service.ImageLoader;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.blog.detailpost.DetailBlogPostActivity;
import com.gallavio.ui.blog.listpost.BlogPostListViewModel;
import com.gallavio.ui.blog.listpost.BlogPostViewHolder;
import com.gallavio.ui.blog.listpost.VideoBlogPostViewHolder;

import io.reactivex.subjects.PublishSubject;

/**
 * View holder factory for blog posts
 */
public class BlogPostViewHolderFactory implements BaseViewHolderFactory<BlogPost> {

    /**
     * Request code under which the host fragment's onActivityResult receives the detail screen's
     * result.
     */
    private static final int REQUEST_CODE_ADD_NEW_POST = 901;
    /**
     * Passed with each post into the detail activity's Config.
     */
    private static final int BLOG_POST_CLIENT_DESCRIPTION_LIMIT = 2000;
    private Fragment fragment;
    private RecyclerView recyclerView;
    private PublishSubject<BlogPostListViewModel.Intent> blogPublicSubject;
    private ImageLoader imageLoader;
    private IImageUrlProvider imageUrlProvider;

    private BlogPostViewHolderFactory(Fragment fragment, RecyclerView recyclerView,
                                      PublishSubject<BlogPostListViewModel.Intent> blogPublicSubject) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.blogPublicSubject = blogPublicSubject;
        // Needs the fragment to be attached, since getContext() is null otherwise. The loader is
        // built from the application context, not the fragment's.
        imageLoader = CompositionRoot.getImageLoader(fragment.getContext().getApplicationContext());
        imageUrlProvider = CompositionRoot.getImageUrlProvider();
    }

    public static BlogPostViewHolderFactory from(Fragment fragment, RecyclerView recyclerView,
                                                 PublishSubject<BlogPostListViewModel.Intent> blogPublicSubject) {
        return new BlogPostViewHolderFactory(fragment, recyclerView, blogPublicSubject);
    }

    @Override
    public BaseViewHolder<BlogPost> createViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both types share one layout, so it must contain the video overlay view that
        // VideoBlogPostViewHolder looks up.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_blog_post, parent, false);

        // Any view type other than VIDEO falls back to the plain holder.
        switch (viewType) {
            case BlogPostAdapter.VIEW_TYPE_VIDEO:
                return createVideoBlogPost(v);
            case BlogPostAdapter.VIEW_TYPE_PICTURE:
            default:
                return createDefaultBlogPost(v);
        }
    }

    @NonNull
    private BaseViewHolder<BlogPost> createVideoBlogPost(View view) {
        return new VideoBlogPostViewHolder(view, imageUrlProvider, imageLoader, BaseBlogPostAction.from(fragment, blogPublicSubject), recyclerView, CompositionRoot.getLocalization());
    }

    @NonNull
    private BaseViewHolder<BlogPost> createDefaultBlogPost(View view) {
        return new BlogPostViewHolder(view, imageUrlProvider, imageLoader, BaseBlogPostAction.from(fragment, blogPublicSubject), recyclerView, CompositionRoot.getLocalization());
    }

    /**
     * Actions implementation tied to the host fragment; openPost opens the detail screen for the
     * tapped post.
     */
    public static class BaseBlogPostAction implements BlogPostViewHolder.Actions {
        private DisplayManager displayManager;
        private Fragment fragment;
        private PublishSubject<BlogPostListViewModel.Intent> blogPublicSubject;

        public static BaseBlogPostAction from(Fragment fragment, PublishSubject<BlogPostListViewModel.Intent> blogPublicSubject) {
            return new BaseBlogPostAction(fragment, blogPublicSubject);
        }

        private BaseBlogPostAction(Fragment fragment, PublishSubject<BlogPostListViewModel.Intent> blogPublicSubject) {
            this.fragment = fragment;
            this.blogPublicSubject = blogPublicSubject;
            this.displayManager = CompositionRoot.getDisplayManager();
        }

        @Override
        public void openPost(BlogPost post) {
            // fragment.getActivity() must be non-null here. The activity is started from the
            // fragment so the result comes back to it under REQUEST_CODE_ADD_NEW_POST.
            DetailBlogPostActivity.Config config = new DetailBlogPostActivity.Config(post, BLOG_POST_CLIENT_DESCRIPTION_LIMIT);
            Intent intent = DetailBlogPostActivity.newIntent(fragment.getActivity(), config);
            fragment.startActivityForResult(intent, REQUEST_CODE_ADD_NEW_POST);
        }
    }
}
