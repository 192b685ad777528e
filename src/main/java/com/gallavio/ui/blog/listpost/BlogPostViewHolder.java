/*
 * Binds one blog post into a list row. It sets the description, a "posted on" string with the
 * localized creation date filled in, a cover image built from the post's first item, and a click
 * handler that passes the bound post to the Actions callback. The adapter calls setCurrentItem,
 * which stores the post and then runs setView. Subclasses extend setView to add to the row after
 * the base binding. The cover is scaled to the RecyclerView's measured width divided by the span
 * count, so the list should be laid out before rows are bound.
 */
package com.gallavio.ui.blog.listpost;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.client.localization.Localization;
import com.gallavio.domain.service.IImageUrlProvider;
import com.gallavio.domain.service.ImageLoader;
import com.gallavio.domain.service.ImageLoaderOptions;
import com.gallavio.ui.common.adapter.BaseViewHolder;
import com.gallavio.util.BitmapUtils;

/**
 * View Holder for a blog post item
 */
public class BlogPostViewHolder extends BaseViewHolder<BlogPost> {
    private static final String TAG_LOG = BlogPostViewHolder.class.getSimpleName();

    /**
     * Callback the row calls when tapped; the holder factory supplies the implementation.
     */
    public interface Actions {
        void openPost(BlogPost post);
    }

    private ImageView blogPostCover;
    private TextView descriptionTextView;
    private TextView postDateTextView;

    /**
     * Post currently shown by this recycled holder; each setCurrentItem call replaces it.
     */
    private BlogPost blogPost;
    private RecyclerView recyclerView;
    private final IImageUrlProvider imageUrlProvider;
    private final Actions userActions;
    private final ImageLoader imageLoader;
    private SupportMenuInflater menuInflater;
    private final Localization localization;

    /**
     * Suppresses the restricted-API lint warning raised by constructing SupportMenuInflater.
     */
    @SuppressLint("RestrictedApi")
    public BlogPostViewHolder(View itemView, IImageUrlProvider imageUrlProvider, ImageLoader imageLoader,
                              Actions userActions, RecyclerView recyclerView, Localization localization) {
        super(itemView);
        this.imageUrlProvider = imageUrlProvider;
        this.imageLoader = imageLoader;
        this.userActions = userActions;
        this.recyclerView = recyclerView;
        this.localization = localization;
        this.descriptionTextView = itemView.findViewById(R.id.blog_post_description);
        this.postDateTextView = itemView.findViewById(R.id.post_date_textView);
        this.blogPostCover = itemView.findViewById(R.id.blog_post_cover);
        this.menuInflater = new SupportMenuInflater(itemView.getContext());
    }

    @Override
    public void setCurrentItem(BlogPost blogPost, int spanCount) {
        // The post must be stored before setView runs, because setView reads this field rather
        // than taking the post as a parameter.
        this.blogPost = blogPost;
        setView(spanCount);
    }

    @Override
    public BlogPost getCurrentItem() {
        return blogPost;
    }

    protected void setView(int spanCount) {
        this.descriptionTextView.setText(this.blogPost.getDescription());

        // The resource text contains a literal ${POST_DATE} token, which is replaced with the
        // formatted creation date. If the token is absent, the text is shown unchanged.
        String postedOn = itemView.getContext().getResources().getString(R.string.blog_post_detail_posted_on);
        postedOn = postedOn.replace("${POST_DATE}",
                localization.getDateFormattedLikeOSSettingsForCover(blogPost.getCreationdate()));
        this.postDateTextView.setText(postedOn);

        // Only the first item id is used for the cover URL. A null or empty items array clears the
        // image, so a recycled row does not keep the previous post's cover.
        if (blogPost.getItems() != null && blogPost.getItems().length > 0) {
            Long firstItem = blogPost.getItems()[0];
            String urlForBigThumbnail = imageUrlProvider.getUrlForBigThumbnail(String.valueOf(firstItem));

            // Integer division: a width of 1080 with spanCount 3 gives 360, and 1000 with 3 gives
            // 333. A spanCount of 0 throws ArithmeticException, and an unmeasured list gives a
            // width of 0.
            int itemWidth = recyclerView.getMeasuredWidth() / spanCount;
            ImageLoaderOptions options = new ImageLoaderOptions();
            options.placeholder = R.drawable.ic_placeholder;
            options.noCache = true;
            options.imageTransformation = new ImageLoaderOptions.ImageTransformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                  return BitmapUtils.INSTANCE.getScaledBitmap(source, itemWidth, true);
                }

                @Override
                public String key() {
                    // A fixed string built from the class's simple name; it does not include
                    // itemWidth.
                    return "transformation_" + TAG_LOG;
                }
            };

            imageLoader.loadFromNetworkIntoImageView(urlForBigThumbnail, blogPostCover, options);
        } else {
            blogPostCover.setImageDrawable(null);
        }

        itemView.setOnClickListener(null);
        // The lambda captures the post for this binding, so re-setting the listener on every bind
        // makes a tap open the post now shown rather than an earlier one.
        itemView.setOnClickListener(view -> userActions.openPost(blogPost));
    }
}
