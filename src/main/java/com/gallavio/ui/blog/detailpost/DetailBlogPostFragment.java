/*
 * Shows one blog post screen that creates, views, edits or deletes a post, depending on a mode
 * read from the host activity's intent config. onCreate reads the config and picks the content
 * GUID, taken either from the config or from the first item of the post being opened. onCreateView
 * then builds the cover image, date and description views from that state. onStart binds a view
 * model: user actions are pushed into the intents subject, and view states and events come back on
 * the main thread to render, which shows toasts, finishes the activity with RESULT_OK, or keeps
 * the post's first item for the cover preview.
 */
package com.gallavio.ui.blog.detailpost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.gallavio.android.activities.BasicFragment;
import com.gallavio.androidsync.R;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.domain.service.IImageUrlProvider;
import com.gallavio.domain.service.ImageLoader;
import com.gallavio.domain.service.ImageLoaderOptions;
import com.gallavio.media.model.Item;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.itempreviewer.MediaItemPreviewActivity;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.viewmodel.BaseViewModelProviderJava;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;

public class DetailBlogPostFragment extends BasicFragment {

    private static final String TAG_LOG = "DetailBlogPostFragment";

    private DetailBlogPostViewModel viewModel;

    /**
     * User actions feed this subject, and onStart hands it to the view model; a PublishSubject
     * delivers only to subscribers present at the time of each emission.
     */
    private PublishSubject<DetailBlogPostViewModel.Intent> intents = PublishSubject.create();

    /**
     * GUID of the item used as the cover and attached to saved posts; it starts as the config's
     * item to add and is replaced by the opened post's first item when one exists.
     */
    private String postContentGuid;

    @Nullable
    private BlogPost blogPostToShow;

    /**
     * Starts from the config and becomes EDIT_BLOG_POST when the edit menu item is chosen; it
     * decides the title, the menu, whether the description is editable and whether the cover is
     * clickable.
     */
    private DetailBlogPostActivity.Config.Mode uiMode;

    /**
     * Overwritten from the config in onCreate before onCreateView applies it as the description's
     * length filter.
     */
    private int blogPostClientDescriptionLimit = 2000;

    private IImageUrlProvider imageUrlProvider;

    private ImageLoader imageLoader;

    private DisplayManager displayManager;

    private Localization localization;

    /**
     * Only assigned in NEW_BLOG_POST mode, so the error branch of render checks it for null before
     * re-enabling it.
     */
    private MenuItem newPostMenuItem;

    /**
     * Stays null until a view state with post items arrives; read for the cover etag and by the
     * cover click handler.
     */
    @Nullable
    private Item postItem;

    private EditText editTextDescription;

    private ImageView blogPostCoverVideoOverlay;

    public DetailBlogPostFragment() {
        // Requires empty public constructor
    }

    public static DetailBlogPostFragment newInstance() {
        return new DetailBlogPostFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first because onCreateView needs the image provider, loader and localization.
        injectDependencies();

        Intent intent = getActivity().getIntent();

        DetailBlogPostActivity.Config config =
                (DetailBlogPostActivity.Config) intent.getSerializableExtra(
                        DetailBlogPostActivity.REQUEST_CONFIG);
        // A missing config extra fails fast here rather than later in view setup.
        if (config == null) {
            throw new NullPointerException("Config extra cannot be null");
        }
        blogPostClientDescriptionLimit = config.getBlogpostclientdescriptionlimit();
        uiMode = config.getMode();
        postContentGuid = config.getItemGuidToAdd();

        // If we are here in OPEN mode or edit mode we must get the GUID of the entitity attached to the post.
        blogPostToShow = config.getBlogPosToOpen();
        // For example, an opened post with items [42] sets postContentGuid to "42"; a null or
        // empty items array keeps the GUID from the config.
        if (blogPostToShow != null) {
            if (blogPostToShow.getItems() != null && blogPostToShow.getItems().length > 0) {
                postContentGuid = String.valueOf(blogPostToShow.getItems()[0]);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View createBlogPostView = inflater.inflate(R.layout.fragment_new_blog_post, container, false);

        // Set title
        setHasOptionsMenu(true);
        // Open mode clears the activity title.
        if (uiMode == DetailBlogPostActivity.Config.Mode.OPEN_BLOG_POST) {
            getActivity().setTitle("");
        }

        // Set view elements
        editTextDescription = createBlogPostView.findViewById(R.id.new_blog_post_description);

        editTextDescription.setMaxLines(Integer.MAX_VALUE);
        // With a limit of 2000, pasting 2500 characters keeps only the first 2000; the line count
        // itself is unlimited.
        editTextDescription.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(blogPostClientDescriptionLimit)
        });

        ImageView blogPostCover = createBlogPostView.findViewById(R.id.blog_post_cover);
        blogPostCoverVideoOverlay = createBlogPostView.findViewById(R.id.blog_post_cover_video_overlay);
        // postItem is only assigned in render after onStart, so on a first view creation the etag
        // argument is the empty string.
        setContentImage(blogPostCover);
        setContentImageOverlay();

        TextView datePost = createBlogPostView.findViewById(R.id.post_date_textView);
        setDatePost(datePost);

        setPostDescription(editTextDescription);

        return createBlogPostView;
    }

    /**
     * Shows the video overlay if any of the post's types is "video" or "videos"; without a post to
     * show, the overlay is left as the layout sets it.
     */
    private void setContentImageOverlay() {
        if (blogPostToShow == null) return;

        Observable.fromIterable(blogPostToShow.getTypes())
                .filter(type -> "video".equals(type) || "videos".equals(type))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    type -> blogPostCoverVideoOverlay.setVisibility(View.VISIBLE),
                    RXUtils.LOG_ERROR
                );
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetched on every start; the factory reference lets the provider build the view model
        // when none exists yet for this fragment.
        viewModel = BaseViewModelProviderJava.from(this, DetailBlogPostViewModel.class, CompositionRoot::getDetailBlogPostViewModel);

        // distinctUntilChanged skips consecutive equal states, so the same toast or finish is not
        // triggered twice in a row.
        cd().add(
                viewModel.getViewStates()
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::render)
        );

        cd().add(
                viewModel.getEvents()
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::render)
        );

        // The callback runs inside processIntents; in open mode it asks for the post's items,
        // which return as postItems in a later view state.
        viewModel.processIntents(intents, () -> {
            if (uiMode == DetailBlogPostActivity.Config.Mode.OPEN_BLOG_POST && blogPostToShow != null) {
                intents.onNext(new DetailBlogPostViewModel.Intent.LoadItemsInfo(blogPostToShow));
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Branches are checked in order: saving shows a toast, then an error logs, re-enables publish
     * and shows a toast, and otherwise a saved current post finishes the activity with RESULT_OK.
     * For example, saveInProgress false, error null and currentBlogPost set leads to finish. The
     * postItems step below runs in every case.
     */
    public void render(DetailBlogPostViewModel.ViewState viewState) {

        if (viewState.getSaveInProgress()) {
            Toast.makeText(getActivity(), R.string.add_blog_post_in_progress, Toast.LENGTH_SHORT).show();
        } else if (viewState.getError() != null) {
            Log.error(TAG_LOG, () -> "Error adding a new blog post",
                    viewState.getError());
            if (newPostMenuItem != null) {
                newPostMenuItem.setEnabled(true);
            }
            Toast.makeText(getActivity(), R.string.add_blog_post_error, Toast.LENGTH_SHORT).show();
        } else if (!viewState.getSaveInProgress() && viewState.getCurrentBlogPost() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        // Only the first item is kept, matching the single content GUID.
        if (viewState.getPostItems() != null && viewState.getPostItems().size() > 0) {
            this.postItem = viewState.getPostItems().get(0);
        }
    }

    /**
     * Only PostDeleted is acted on; any other event is ignored.
     */
    public void render(DetailBlogPostViewModel.Event event) {
        if (event instanceof DetailBlogPostViewModel.Event.PostDeleted) {
            Toast.makeText(getActivity(), R.string.blogpost_deleted_post, Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Each mode gets its own menu: publish for a new post, edit and delete for an open one,
        // save while editing.
        if (uiMode == DetailBlogPostActivity.Config.Mode.NEW_BLOG_POST) {
            inflater.inflate(R.menu.menu_create_blog_post, menu);
            newPostMenuItem = menu.findItem(R.id.menuid_publish_new_blog_post);
        } else if (uiMode == DetailBlogPostActivity.Config.Mode.OPEN_BLOG_POST) {
            inflater.inflate(R.menu.menu_edit_blog_post, menu);
        } else if (uiMode == DetailBlogPostActivity.Config.Mode.EDIT_BLOG_POST) {
            inflater.inflate(R.menu.menu_save_blog_post, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menuid_publish_new_blog_post:
                // Every branch returns true, so the click counts as handled even when there is no
                // connection and nothing is sent.
                if (hasNetwork()) {
                    BlogPost newBlogPost = new BlogPost();
                    newBlogPost.setCreationdate(System.currentTimeMillis());
                    newBlogPost.setDescription(editTextDescription.getText().toString());
                    newBlogPost.setItems(new Long[] {Long.valueOf(postContentGuid)});
                    // Disabled to block a second publish; the error branch of render enables it
                    // again through newPostMenuItem.
                    item.setEnabled(false);
                    Log.info(TAG_LOG, () -> "Adding new blog post: " + newBlogPost.toString());
                    intents.onNext(new DetailBlogPostViewModel.Intent.Save(newBlogPost));
                }
                return true;
            // The delete request carries only the post id, and it is sent only after the user
            // confirms in the dialog.
            case R.id.menuid_delete_blog_post:
                if (hasNetwork()) {
                    BlogPost blogpost = new BlogPost();
                    blogpost.setId(blogPostToShow.getId());
                    promptDeleteDialog(blogpost);
                }
                return true;
            // Switches to edit in place: setPostDescription now enables the field and shows the
            // keyboard, and invalidateOptionsMenu makes onCreateOptionsMenu inflate the save menu.
            case R.id.menuid_edit_blog_post:
                uiMode = DetailBlogPostActivity.Config.Mode.EDIT_BLOG_POST;
                setPostDescription(editTextDescription);
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.menuid_save_blog_post:
                if (hasNetwork()) {
                    // Builds a fresh post that keeps the original id, so the view model receives
                    // the same Save intent used for new posts, plus the id.
                    BlogPost updateBlogPost = new BlogPost();
                    updateBlogPost.setId(blogPostToShow.getId());
                    // Saving an edit keeps the original creation date.
                    updateBlogPost.setCreationdate(blogPostToShow.getCreationdate());
                    updateBlogPost.setDescription(editTextDescription.getText().toString());
                    updateBlogPost.setItems(new Long[] {Long.valueOf(postContentGuid)});
                    intents.onNext(new DetailBlogPostViewModel.Intent.Save(updateBlogPost));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the yes action sends a Delete intent; the no action does nothing, so the dialog simply
     * closes.
     */
    public void promptDeleteDialog(BlogPost post) {

        Resources res = getResources();
        String dialogmsg = res.getString(R.string.dialog_remove_blogpost);
        String yes = res.getString(R.string.blogpost_remove_action);
        String no = res.getString(R.string.blogpost_cancel_action);

        Runnable yesAction = () -> intents.onNext(new DetailBlogPostViewModel.Intent.Delete(post));

        Runnable noAction = () -> {};

        displayManager.askYesNoQuestion(getActivity(), dialogmsg, yes, yesAction, no, noAction, 0L);
    }

    /**
     * The click handler is attached only in open mode and does nothing until render has stored a
     * post item to preview.
     */
    private void setContentImage(ImageView coverImage) {
        String url = imageUrlProvider.getUrlForBigThumbnail(postContentGuid,
                postItem != null ? postItem.getEtag() : "");
        ImageLoaderOptions options = new ImageLoaderOptions();
        imageLoader.loadFromNetworkIntoImageView(url, coverImage, options);
        if (uiMode == DetailBlogPostActivity.Config.Mode.OPEN_BLOG_POST) {
            coverImage.setClickable(true);
            coverImage.setOnClickListener(v -> {
                if (postItem == null) {
                    return;
                }
                startActivity(
                        MediaItemPreviewActivity.getIntent(
                        getContext(),
                        MediaItemPreviewActivity.Config.createForItem(postItem)
                ));
            });
        }
    }

    /**
     * Replaces the ${POST_DATE} placeholder in the string resource with the creation date,
     * formatted by localization; in other modes the view stays as the layout sets it.
     */
    private void setDatePost(TextView textwidget) {
        if (uiMode == DetailBlogPostActivity.Config.Mode.OPEN_BLOG_POST && blogPostToShow != null) {
            textwidget.setVisibility(View.VISIBLE);
            String newString =
                    getResources()
                            .getString(R.string.blog_post_detail_posted_on)
                            .replace(
                                    "${POST_DATE}",
                                    localization.getDateFormattedLikeOSSettingsForCover(
                                            blogPostToShow.getCreationdate()));
            textwidget.setText(newString);
        }
    }

    /**
     * Open mode disables the field and hides the keyboard; edit mode enables it, focuses it and
     * shows the keyboard; new mode returns early, keeping the hint and the empty field.
     */
    private void setPostDescription(EditText textwidget) {
        if (uiMode == DetailBlogPostActivity.Config.Mode.OPEN_BLOG_POST) {
            textwidget.setEnabled(false);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else if (uiMode == DetailBlogPostActivity.Config.Mode.EDIT_BLOG_POST) {
            textwidget.setEnabled(true);
            textwidget.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } else {
            return;
        }
        textwidget.setHint("");

        // Set content
        if (blogPostToShow != null) {
            // Fills the field with the stored description, so entering edit mode starts from the
            // post's saved text.
            textwidget.setText(blogPostToShow.getDescription());
        }
    }

    /**
     * Callers skip their network action when this returns false; the no-connection text is passed
     * to the display manager.
     */
    private boolean hasNetwork() {
        return displayManager.isConnectionAvailableOrDisplayMessage(getResources().getString(R.string.no_connection_toast));
    }

    private void injectDependencies() {
        this.imageUrlProvider = CompositionRoot.getImageUrlProvider();
        // The loader gets the application context rather than the activity.
        this.imageLoader = CompositionRoot.getImageLoader(getContext().getApplicationContext());
        this.displayManager = CompositionRoot.getDisplayManager();
        this.localization = CompositionRoot.getLocalization();
    }
}
