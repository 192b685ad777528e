/*
 * Shows the user's blog as a two-column staggered grid of posts under a cover, author line and
 * tagline, with empty, no-post, no-connection and private-blog states. User actions become
 * BlogPostListViewModel.Intent objects pushed into a PublishSubject created in onStart; the view
 * model turns them into ViewState objects drawn by render() and one-off Events handled by
 * renderEvent(). Menu items and buttons open picker, editor and share activities, and
 * onActivityResult turns their results into save, refresh or load intents after first passing each
 * result to a five-step setup wizard. render() copies isPublic and the post description limit into
 * fields that the options menu and post creation read later.
 */
package com.gallavio.ui.blog.listpost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.android.activities.AndroidPickItemsFromSource;
import com.gallavio.android.activities.BasicFragment;
import com.gallavio.android.activities.IntroduceYourselfEditProfileActivity;
import com.gallavio.android.source.media.gallery.MosaicSpaceItemDecoration;
import com.gallavio.androidsync.R;
import com.gallavio.blog.model.Blog;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ToastUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.domain.service.GalleryItemUtil;
import com.gallavio.domain.service.IImageUrlProvider;
import com.gallavio.domain.service.ImageLoader;
import com.gallavio.domain.service.ImageLoaderOptions;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.blog.detailpost.DetailBlogPostActivity;
import com.gallavio.ui.common.INavigationManager;
import com.gallavio.ui.common.ScreenWizard;
import com.gallavio.ui.common.adapter.BlogPostAdapter;
import com.gallavio.ui.util.recyclerView.EndlessRecyclerViewScrollListener;
import com.gallavio.ui.util.recyclerView.RecyclerViewLayoutChangeListener;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.viewmodel.BaseViewModelProviderJava;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import kotlin.Unit;

public class BlogPostListFragment extends BasicFragment {

    private static final String TAG_LOG = BlogPostListFragment.class.getName();

    /**
     * Starts at the default of 2000 and is replaced by the state's limit on each connected render;
     * it is passed into DetailBlogPostActivity.Config whenever a new post is opened, both from the
     * menu flow and from the wizard.
     */
    private int blogPostClientDescriptionLimit = DEFAULT_BLOG_POST_CLIENT_DESCRIPTION_LIMIT;

    private BlogPostListViewModel viewModel;
    /**
     * The single stream of user intents consumed by the view model. It is null until onStart runs
     * and is replaced by a fresh subject on every onStart, which is why resume() checks it for
     * null.
     */
    private PublishSubject<BlogPostListViewModel.Intent> blogPublicSubject;
    private RecyclerView recyclerView;
    /**
     * Created only in setupAdapter together with the grid, so it stays null until the first state
     * with posts arrives; onConfigurationChanged checks for that.
     */
    private RecyclerViewLayoutChangeListener recyclerViewLayoutChangeListener;
    /**
     * Built once, on the first state where the blog exists and has at least one post; every later
     * state is passed to update() instead of building a new adapter.
     */
    private BlogPostAdapter blogPostAdapter;

    private RelativeLayout blogCoverLayout;
    private ImageView cover;
    private ImageLoader imageLoader;
    private IImageUrlProvider imageUrlProvider;
    private ImageView authorPic;

    private LinearLayout emptyView;
    private LinearLayout noConnectionView;
    private LinearLayout noPostView;
    private Button setupBlogButton;
    private LinearLayout blogPrivateWarning;

    private TextView tagline;
    private TextView profileAndStatus;
    private DisplayManager displayManager;

    /**
     * Copied from the latest connected state in render(); onCreateOptionsMenu reads it to decide
     * whether to add the make-it-private item.
     */
    private boolean isPublic = false;
    /**
     * Set to false only when the user taps the banner's dismiss button, and never set back in this
     * class, so after a dismissal the private warning stays hidden for this fragment instance.
     */
    private boolean displayPrivateWarning = true;

    private DialogManager dialogManager;

    private INavigationManager navigationManager;

    private GalleryItemUtil galleryItemUtil;

    private NetworkStatus networkStatus;

    /**
     * Assigned only in setupBlogWizard, which runs only when the layout contains the setup button.
     */
    private ScreenWizard setupWizard;

    /**
     * Request codes tell onActivityResult which screen is returning. The codes ending in
     * FOR_SETUP_BLOG and REQUEST_CODE_INTRODUCE_YOURSELF are given to wizard steps and handled by
     * the wizard, while the other codes are handled by the branches in onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_NEW_POST = 901;
    private static final int REQUEST_CODE_PICK_ITEM_TO_BLOG_COVER = 902;
    private static final int REQUEST_CODE_PICK_ITEM_TO_BLOG_NAME = 903;
    /**
     * Request code of the share chooser; onActivityResult returns at once for it, so its result is
     * ignored.
     */
    public static final int SHARE_BLOG = 8;
    
    public static final int DEFAULT_BLOG_POST_CLIENT_DESCRIPTION_LIMIT = 2000;

    public static final int REQUEST_CODE_PICK_ITEM_TO_ADD_POST = 900;
    /**
     * Passed as the threshold argument of EndlessRecyclerViewScrollListener in setupAdapter.
     */
    public static final int VISIBLE_THRESHOLD = 20;
    
    public static BlogPostListFragment newInstance() {
        return new BlogPostListFragment();
    }

    public static final int REQUEST_CODE_INTRODUCE_YOURSELF = 904;
    public static final int REQUEST_CODE_PICK_ITEM_TO_ADD_POST_FOR_SETUP_BLOG = 905;
    public static final int REQUEST_CODE_PICK_ITEM_TO_BLOG_COVER_FOR_SETUP_BLOG = 907;
    public static final int REQUEST_CODE_ADD_NEW_POST_FOR_SETUP_BLOG = 906;

    // Params for the wizard
    public static final String TAGLINE_WIZARD_PARAM = "TAGLINE";
    /**
     * Keys into the wizard's shared data map. The cover and first-post steps store the first
     * picked GUID string, and the tagline step stores the text typed by the user. The completion
     * callback reads the cover and tagline keys, and step4 reads the item key.
     */
    public static final String ITEM_FOR_COVER_WIZARD_PARAM = "ITEM_FOR_COVER";
    public static final String ITEM_TO_ADD_WIZARD_PARAM = "ITEMS_TO_ADD";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Dependencies are fetched here, before the view and its click lambdas exist, because
        // those lambdas read the injected fields; injectDependencies calls getContext(), so the
        // fragment must already be attached.
        injectDependencies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_blog_post_list, container, false);

        recyclerView = v.findViewById(R.id.rv_blog_posts);
        // Explicitly enabling nested scrolling for the RecyclerView to ensure proper behavior.
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        cover = v.findViewById(R.id.blog_cover_image);
        tagline = v.findViewById(R.id.blog_tagline);
        profileAndStatus = v.findViewById(R.id.blog_author_name_and_status);
        authorPic = v.findViewById(R.id.blog_author_picture);

        emptyView = v.findViewById(R.id.empty_view);
        noConnectionView = v.findViewById(R.id.no_connection_view);
        noPostView = v.findViewById(R.id.no_post_view);
        blogCoverLayout = v.findViewById(R.id.blog_cover_layout);
        setupBlogButton = v.findViewById(R.id.setup_blog_button);
        blogPrivateWarning = v.findViewById(R.id.blog_private_warning_layout);

        View topLayout = v.findViewById(R.id.topbanner);
        // The banner and the warning button both get the accent color with its alpha set to 80 on
        // the 0–255 scale, giving a partly transparent tint.
        topLayout.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.accent),80));

        View buttonView = v.findViewById(R.id.blog_private_warning_button);
        buttonView.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.accent),80));

        // A tap anywhere on the warning layout asks whether to make the blog public; the dismiss
        // button inside it only hides the banner and sets displayPrivateWarning to false, which
        // also stops handlePublicWarningBanner from showing it again.
        v.findViewById(R.id.blog_private_warning_layout).setOnClickListener(view -> handleMakeItPublic());

        v.findViewById(R.id.blog_private_warning_button).setOnClickListener(view -> {
            LinearLayout layout = v.findViewById(R.id.blog_private_warning_layout);
            layout.setVisibility(View.GONE);
            displayPrivateWarning = false;
        });

        // The wizard is wired only when this layout variant has the setup button; the no-posts
        // create button below gets the same null check.
        if (setupBlogButton != null) {
            setupBlogWizard();
        }
        Button button = v.findViewById(R.id.make_post_button_with_no_posts);
        if (button != null) {
            button.setOnClickListener(view -> addBlogPost());
        }

        // Needed so that onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are
        // called for this fragment.
        setHasOptionsMenu(true);

        Analytics.monitor.sendEvent(Event.BLOG_SCREEN);
        return v;
    }

    /**
     * Each Step gets a result callback that reads the returned Intent into the shared data map, a
     * navigation callback that opens the step's screen through dataAccess, and the request code
     * that screen reports back with. When there is no network a navigation callback returns
     * without opening anything or calling continue or skip.
     */
    private void setupBlogWizard() {
        // Navigation method for the step where the user introduces himself
        ScreenWizard.Step step = new ScreenWizard.Step((data, intent) -> {
            Log.debug(TAG_LOG, () -> "IntroduceYourself blog wizard step completed");
        }, (dataAccess) -> {
            if (!hasNetwork()) {
                return;
            }
            // The profile screen is started with REQUEST_CODE_INTRODUCE_YOURSELF, the same code
            // this step is registered with, so setupWizard.processActivityResult can match its
            // result to this step.
            navigationManager.startActivityForResult(this, IntroduceYourselfEditProfileActivity.getIntentForSetupBlog(getContext()), REQUEST_CODE_INTRODUCE_YOURSELF);
        }, REQUEST_CODE_INTRODUCE_YOURSELF, true);

        // Navigation method for the step where we pick the item for the cover
        ScreenWizard.Step step1 = new ScreenWizard.Step((data, intent) -> {
            Log.debug(TAG_LOG, () -> "PickItemForCover blog wizard step completed");
            // The picker returns the selected GUIDs under RESULT_ITEM_GUIDS; since the picker is
            // single-item only the first is kept. An empty selection stores nothing, so the
            // completion callback leaves the cover unset.
            if (intent.getExtras() != null) {
                String[] guids = intent.getExtras().getStringArray(AndroidPickItemsFromSource.RESULT_ITEM_GUIDS);
                if (guids != null && guids.length > 0) {
                    data.put(ITEM_FOR_COVER_WIZARD_PARAM, guids[0]);
                }
            }
        }, (dataAccess) -> {
            if (!hasNetwork()) {
                return;
            }
            // With zero remote gallery items there is nothing to pick, so the step is skipped
            // rather than opening an empty picker.
            int items = galleryItemUtil.getRemoteItemsCount();
            if (items == 0) {
                Log.debug(TAG_LOG, () -> "There is no gallery items: skip the PickItemForCover step");
                dataAccess.skipThisStep(true);
                return;
            }
            AndroidPickItemsFromSource.Config config = new AndroidPickItemsFromSource.Config();
            config.isSingleItem = true;
            config.returnAlsoGuids = true;
            config.doneActionMessage = getResources().getString(R.string.blog_set_cover);
            config.doneActionMessageWhenEmptySelection = getResources().getString(R.string.blog_setup_wizard_choose_cover_skip);
            // These two flags let the user finish the picker without choosing anything, and in
            // that case the done button shows the skip label set above.
            config.allowEmptySelection = true;
            config.doneActionAlwaysVisible = true;
            String title = getResources().getString(R.string.blog_setup_wizard_choose_cover);
            config.pageTitleSupplier = count -> title;
            config.showBackArrow = false;
            Intent i = new Intent(getActivity(), AndroidPickItemsFromSource.class);
            i.putExtra(AndroidPickItemsFromSource.REQUEST_REFRESHABLE_PLUGIN_ID, 2048);
            i.putExtra(AndroidPickItemsFromSource.REQUEST_CONFIG, config);
            navigationManager.startActivityForResult(this, i, REQUEST_CODE_PICK_ITEM_TO_BLOG_COVER_FOR_SETUP_BLOG);
        }, REQUEST_CODE_PICK_ITEM_TO_BLOG_COVER_FOR_SETUP_BLOG, false);

        // Navigation method to chose the tagline
        ScreenWizard.Step step2 = new ScreenWizard.Step((data, intent) -> {
            Log.debug(TAG_LOG, () -> "Tagline blog wizard step completed");
        }, (dataAccess) -> {
            if (!hasNetwork()) {
                return;
            }
            // The current on-screen tagline, which may be the default text, pre-fills the dialog.
            String taglineOld = tagline.getText().toString();

            String hintEdit = getResources().getString(R.string.blog_setup_wizard_choose_tagline);
            String saveActionLabel = getResources().getString(R.string.blog_save_action);
            String cancelActionLabel = getResources().getString(R.string.blog_setup_wizard_choose_tagline_skip);
            // A dialog returns no activity result, so this step is registered with request code -1
            // and advances the wizard itself. Save stores the text and then continues, skip only
            // continues, so the wizard moves on either way. The LengthFilter caps input at 255
            // characters.
            dialogManager.showEditTextDialog(getActivity(),
                    hintEdit,
                    taglineOld,
                    false,
                    saveActionLabel,
                    tagline -> {
                        dataAccess.getData().put(TAGLINE_WIZARD_PARAM, tagline);
                        dataAccess.continueWizard();
                    },
                    cancelActionLabel,
                    optionalTagline -> {
                        dataAccess.continueWizard();
                    },
                    new InputFilter[]{new InputFilter.LengthFilter(255)}
            );

        }, -1, false);

        // Navigation method for the step where we pick the item for the first post
        ScreenWizard.Step step3 = new ScreenWizard.Step((data, intent) -> {
            Log.debug(TAG_LOG, () -> "PickItemForFirstPost blog wizard step completed");
            // Same extraction as the cover step, but the first GUID is stored under
            // ITEM_TO_ADD_WIZARD_PARAM for step4 to use.
            if (intent.getExtras() != null) {
                String[] guids = intent.getExtras().getStringArray(AndroidPickItemsFromSource.RESULT_ITEM_GUIDS);
                if (guids != null && guids.length > 0) {
                    data.put(ITEM_TO_ADD_WIZARD_PARAM, guids[0]);
                }
            }
        }, (dataAccess) -> {
            if (!hasNetwork()) {
                return;
            }
            int items = galleryItemUtil.getRemoteItemsCount();
            if (items == 0) {
                Log.debug(TAG_LOG, () -> "There is no gallery items: skip the PickItemForFirstPost step");
                dataAccess.skipThisStep(true);
                return;
            }
            AndroidPickItemsFromSource.Config config = new AndroidPickItemsFromSource.Config();
            config.isSingleItem = true;
            config.returnAlsoGuids = true;
            config.doneActionMessage = getResources().getString(R.string.create_blog_post_selection_title);
            config.doneActionMessageWhenEmptySelection = getResources().getString(R.string.blog_setup_wizard_choose_first_post_skip);
            config.allowEmptySelection = true;
            config.doneActionAlwaysVisible = true;
            String title = getResources().getString(R.string.blog_setup_wizard_choose_first_post);
            config.pageTitleSupplier = count -> title;
            config.showBackArrow = false;
            Intent i = new Intent(getActivity(), AndroidPickItemsFromSource.class);
            i.putExtra(AndroidPickItemsFromSource.REQUEST_REFRESHABLE_PLUGIN_ID, 2048);
            i.putExtra(AndroidPickItemsFromSource.REQUEST_CONFIG, config);
            navigationManager.startActivityForResult(this, i, REQUEST_CODE_PICK_ITEM_TO_ADD_POST_FOR_SETUP_BLOG);
        }, REQUEST_CODE_PICK_ITEM_TO_ADD_POST_FOR_SETUP_BLOG, false);

        // Navigation method for the step where the first post is created
        ScreenWizard.Step step4 = new ScreenWizard.Step((data, intent) -> {
            Log.debug(TAG_LOG, () -> "AddFirstPost blog wizard step completed");
            Log.info(TAG_LOG, () -> "New blog post added. Going to update the posts list");
            // After the first post is created the list is refreshed and scrolled back to the top
            // so the new post is in view.
            blogPublicSubject.onNext(BlogPostListViewModel.Intent.RefreshAllIntent.INSTANCE);
            recyclerView.scrollToPosition(0);
        }, (dataAccess) -> {
            if (!hasNetwork()) {
                return;
            }
            // This step depends on step3 having run before it: with no stored GUID, because of an
            // empty selection or a skipped step3, there is no item to post, so the step is
            // skipped.
            Object itemGuid = dataAccess.getData().get(ITEM_TO_ADD_WIZARD_PARAM);
            if (itemGuid == null) {
                Log.debug(TAG_LOG, () -> "No item was selected for the first blog post: skip this step of the wizard");
                dataAccess.skipThisStep(true);
                return;
            }
            DetailBlogPostActivity.Config config = new DetailBlogPostActivity.Config((String) itemGuid, blogPostClientDescriptionLimit);
            Intent tempIntent = DetailBlogPostActivity.newIntent(getContext(), config);
            navigationManager.startActivityForResult(this, tempIntent, REQUEST_CODE_ADD_NEW_POST_FOR_SETUP_BLOG);
        }, REQUEST_CODE_ADD_NEW_POST_FOR_SETUP_BLOG, false);

        // On completion save the collected blog info, on abort just log it
        this.setupWizard = new ScreenWizard((data) -> {
            Log.debug(TAG_LOG, () -> "Blog Setup Wizard completed");
            Blog blogModel = Blog.createNewBlog();
            Object itemGuid = data.get(ITEM_FOR_COVER_WIZARD_PARAM);
            if (itemGuid != null) {
                blogModel.setCoverid(Long.valueOf((String) itemGuid));
            }
            Object tagLine = data.get(TAGLINE_WIZARD_PARAM);
            if (tagLine != null) {
                blogModel.setTagLine((String) tagLine);
            }
            blogPublicSubject.onNext(new BlogPostListViewModel.Intent.SaveBlogInfoIntent(blogModel));
        }, (data) -> {
            Log.debug(TAG_LOG, () -> "Blog Setup Wizard aborted");
        });
        // The order of addStep is the order the screens appear: profile, cover, tagline, item for
        // the first post, then the first post itself, which reads the item picked in the step
        // before it.
        this.setupWizard.addStep(step);
        this.setupWizard.addStep(step1);
        this.setupWizard.addStep(step2);
        this.setupWizard.addStep(step3);
        this.setupWizard.addStep(step4);

        // The wizard starts only when the network check passes.
        setupBlogButton.setOnClickListener((view) -> {
            if (!hasNetwork()) {
                return;
            }
            setupWizard.start();
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new subject on each start; intents pushed through the old one are not seen by the
        // processIntents call below.
        blogPublicSubject = PublishSubject.create();

        viewModel = BaseViewModelProviderJava.from(this, BlogPostListViewModel.class, CompositionRoot::getBlogPostListViewModel);
        // distinctUntilChanged drops a state equal to the previous one, so render runs only on
        // real changes. Both streams are observed on the main thread because render and
        // renderEvent touch views.
        cd().add(viewModel.getViewStates().distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render));

        cd().add(viewModel.getEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(this::renderEvent));

        // The view model receives the intent stream and a callback that pushes
        // LoadAllBlogInfoIntent into the same subject, the request that loads the whole blog.
        viewModel.processIntents(blogPublicSubject, () -> {
            blogPublicSubject.onNext(BlogPostListViewModel.Intent.LoadAllBlogInfoIntent.INSTANCE);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reset the adapter of the staggered grid
        recyclerView.setAdapter(null);
    }

    /**
     * One-off events: a failed save shows a toast, and a share event opens the share chooser with
     * the link it carries. Any other event type is ignored.
     */
    public void renderEvent (BlogPostListViewModel.Event event) {
        if (event instanceof BlogPostListViewModel.Event.SaveError) {
            Toast.makeText(getActivity(), R.string.blog_saving_blog_error, Toast.LENGTH_SHORT).show();
        } else if (event instanceof BlogPostListViewModel.Event.ShowBlogShare) {
            internalShareLink(((BlogPostListViewModel.Event.ShowBlogShare) event).getLink());
        }
    }

    /**
     * While offline only the no-connection page is shown and the method returns early, so
     * isPublic, the description limit and the menu keep their last values. The handler order
     * matters: handleEmptyPage and handleNoPostPage both set the list's visibility and the later
     * one wins, so for an existing blog with no posts the list ends up hidden. isPublic is
     * assigned before handlePublicWarningBanner, which reads it.
     */
    @SuppressLint("ResourceType")
    public void render(BlogPostListViewModel.ViewState state) {
        if (!networkStatus.isConnected()) {
            showNoConnectionPage();
            return;
        } else {
            noConnectionView.setVisibility(View.GONE);
        }

        handlePostList(state);

        handleEmptyPage(state);

        handleNoPostPage(state);

        handleInitialState(state);

        handleBlogCover(state);

        handleAuthorProfilePicture(state);

        handleProfileNameAndStatus(state);

        handleBlogTagline(state);

        isPublic = state.isPublic();

        blogPostClientDescriptionLimit = state.getClientDescriptionLimit();

        handlePublicWarningBanner(state);

    }

    @Override
    public void resume() {
        // Runs the parent's resume and then asks for a full refresh each time; before the first
        // onStart the subject is null and the refresh is skipped.
        super.resume();

        // Refresh the blog contents
        if (blogPublicSubject != null)
            blogPublicSubject.onNext(BlogPostListViewModel.Intent.RefreshAllIntent.INSTANCE);
    }

    private void showNoConnectionPage() {
        // Hiding the blog cover and the recycle view.
        blogCoverLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.VISIBLE);
    }

    /**
     * The banner shows only for a private blog whose warning was not dismissed and that is not in
     * the exists-but-no-posts case. For example, a private blog with 3 posts shows it, while the
     * same blog with 0 posts hides it and shows the no-post page instead.
     */
    private void handlePublicWarningBanner(BlogPostListViewModel.ViewState state) {
        boolean showBlogWithoutPost = state.getDoesBlogExists() && state.getPosts().isEmpty();
        if (!isPublic && displayPrivateWarning && !showBlogWithoutPost) {
            blogPrivateWarning.setVisibility(View.VISIBLE);
        } else {
            blogPrivateWarning.setVisibility(View.GONE);
        }
    }

    /**
     * While loading, the current tagline text is kept. Once loaded, a non-empty tagline is shown
     * as is, and both null and "" fall back to the default tagline.
     */
    private void handleBlogTagline(BlogPostListViewModel.ViewState state) {
        // If it is loading data from the server, we do not want display the tagline.
        if (!state.isLoading()) {
            String taglineFromServer = state.getTagLine();
            boolean isTaglineEmpty  = (taglineFromServer != null && taglineFromServer.isEmpty());
            if (taglineFromServer != null && !taglineFromServer.isEmpty() ) {
                tagline.setText(taglineFromServer);
            } else if (taglineFromServer == null) {
                setDefaultTagline();
            } else if (isTaglineEmpty) {
                setDefaultTagline();
            }
        }
    }

    /**
     * Builds "status | author" text: the public or private label, then, when a first or last name
     * is present, the localized blog_author_name template with ${AUTHOR_NAME} replaced. With only
     * a first name, the joined name is that name plus a trailing space, which trim() removes; with
     * neither name, only the status label is shown.
     */
    private void handleProfileNameAndStatus(BlogPostListViewModel.ViewState state) {
        StringBuilder sb = new StringBuilder();
        if (state.isPublic()) {
            sb.append(this.getString(R.string.blog_public_status));
        } else {
            sb.append(this.getString(R.string.blog_private_status));
        }

        if (!StringUtil.isNullOrEmpty(state.getAuthorFirstName()) || !StringUtil.isNullOrEmpty(state.getAuthorLastName())) {
            String template = Controller
                    .getInstance()
                    .getLocalization()
                    .getLanguage("blog_author_name");
            String authorName = ((state.getAuthorFirstName() == null ? "" : state.getAuthorFirstName()) + " "
                    + (state.getAuthorLastName() == null ? "" : state.getAuthorLastName())).trim();
            sb.append(" | ");
            sb.append(template.replace("${AUTHOR_NAME}", authorName));
        }
        profileAndStatus.setText(sb.toString());
    }

    /**
     * A picture URL is loaded from the network into the author view. When the state also carries
     * more than one raw byte, the decoded bitmap is set on the same view right after.
     */
    private void handleAuthorProfilePicture(BlogPostListViewModel.ViewState state) {
        if (state.getAuthorPictureUrl()!= null) {
            ImageLoaderOptions options = new ImageLoaderOptions();
            options.centerCrop = true;
            options.fit = true;
            imageLoader.loadFromNetworkIntoImageView(state.getAuthorPictureUrl(),authorPic,options);
        }

        if (state.getAuthorPicture().length > 1) {
            Bitmap bp = createProfileBitmapFromByte(state.getAuthorPicture());
            authorPic.setImageBitmap(bp);
        }
    }

    private void handleBlogCover(BlogPostListViewModel.ViewState state) {
        if (state.getCover() != null) {
            // The cover id is turned into a string and then into a big-thumbnail URL, which is
            // loaded center-cropped and fitted with noCache set.
            String picUrl = imageUrlProvider.getUrlForBigThumbnail(String.valueOf(state.getCover()));
            ImageLoaderOptions options = new ImageLoaderOptions();
            options.centerCrop = true;
            options.fit = true;
            options.noCache = true;
            imageLoader.loadFromNetworkIntoImageView(picUrl,cover,options);
        }
    }

    /**
     * Before the adapter exists, a state with no blog or no posts builds nothing; after it exists,
     * every state is passed to update(), including states whose list is empty.
     */
    private void handlePostList(BlogPostListViewModel.ViewState state) {
        if (blogPostAdapter == null) {
            if (state.getDoesBlogExists() && !state.getPosts().isEmpty()) {
                setupAdapter(state);
            }
        } else {
            blogPostAdapter.update(state.getPosts());
        }
    }

    /**
     * Covers the first load, when loading is still in progress and no blog is known yet. The
     * empty-page and no-post handlers return early while loading, so only this method hides the
     * cover, the list and the empty view in that phase.
     */
    private void handleInitialState(BlogPostListViewModel.ViewState state) {
        // It is loading initial content
        if (state.isLoading() && !state.getDoesBlogExists()) {
            blogCoverLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The default tagline string contains ${APP_NAME}, which is replaced with the localized app
     * name.
     */
    private void setDefaultTagline() {
        String defaultText = getResources().getString(R.string.blog_tagline_default);
        defaultText = StringUtil.replaceAll(defaultText, "${APP_NAME}", Controller.getInstance().getLocalization().getLanguage("app_name"));
        tagline.setText(defaultText);
    }

    /**
     * Runs once, on the first state with posts, so the decoration and scroll listener are added a
     * single time. The adapter receives the intent subject and the grid is a vertical staggered
     * layout with 2 columns; the layout change listener is created for fixed columns and is later
     * fed configuration changes.
     */
    private void setupAdapter(BlogPostListViewModel.ViewState state) {
        blogPostAdapter = new BlogPostAdapter(state.getPosts(), this, recyclerView, blogPublicSubject);

        // setup the main recycleView
        int thumbPadding = getResources().getDimensionPixelSize(R.dimen.thumbnail_padding_in_mosiac_page);
        MosaicSpaceItemDecoration spaceItemDecoration = new MosaicSpaceItemDecoration(thumbPadding);
        recyclerView.addItemDecoration(spaceItemDecoration);
        StaggeredGridLayoutManager glm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewLayoutChangeListener = RecyclerViewLayoutChangeListener.createForFixedColumns(getActivity(), recyclerView);
        recyclerView.setLayoutManager(glm);

        // The listener reads the cursor from the view model's latest state rather than from the
        // state passed to setupAdapter, so each load-more uses the cursor of the most recent page.
        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(glm, VISIBLE_THRESHOLD) {

            @Override
            public void onLoadMore() {
                // More posts are requested only while the latest state has a non-null cursor; a
                // null cursor means no further page is requested.
                String cursor = viewModel.getLatestViewState().getBlogPostListCursor();
                if (cursor != null) {
                    Log.debug(TAG_LOG, () -> "Going to load more blog posts due to scrolling of the user");
                    loadMoreBlogPosts(cursor);
                }
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
        recyclerView.setAdapter(blogPostAdapter);
    }

    /**
     * Skipped while loading. An existing blog with an empty post list shows the no-post view and
     * hides the list; any other case hides the view and shows the list.
     */
    private void handleNoPostPage(BlogPostListViewModel.ViewState state) {
        if (state.isLoading()) return;

        boolean isVisible = state.getDoesBlogExists() && state.getPosts().isEmpty();

        int visibleNoPostVisible = isVisible ? View.VISIBLE : View.GONE;

        int visibleRecyclerView = isVisible ? View.GONE : View.VISIBLE;

        noPostView.setVisibility(visibleNoPostVisible);
        recyclerView.setVisibility(visibleRecyclerView);
    }

    private void handleEmptyPage(BlogPostListViewModel.ViewState state) {
        // Invalidated on every render, before the loading check, so onPrepareOptionsMenu and
        // onCreateOptionsMenu run again with the new isPublic and blog-exists values.
        getActivity().invalidateOptionsMenu();

        if (state.isLoading()) return;

        // With no blog, only the empty view is visible; with a blog, the cover and list are shown
        // and the empty view hidden.
        boolean isVisible = !state.getDoesBlogExists();
        int emptyVisible = isVisible ? View.VISIBLE : View.GONE;
        int visibleRecyclerViewAndCoverImage = isVisible ? View.GONE : View.VISIBLE;

        blogCoverLayout.setVisibility(visibleRecyclerViewAndCoverImage);
        recyclerView.setVisibility(visibleRecyclerViewAndCoverImage);
        emptyView.setVisibility(emptyVisible);
    }

    /**
     * BitmapFactory needs a primitive byte array, so the boxed Byte[] is unboxed element by
     * element and decoded as ARGB_8888. A null input returns null, and data BitmapFactory cannot
     * decode also yields null.
     */
    public Bitmap createProfileBitmapFromByte(Byte[] byteArray){
        Bitmap bmp = null;
        if (byteArray!= null) {
            byte[] bytes = new byte[byteArray.length];
            int i = 0;
            for (Byte b : byteArray) bytes[i++] = b;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig=Bitmap.Config.ARGB_8888;
            bmp = BitmapFactory.decodeByteArray(bytes,0,byteArray.length,options);
        }
        return bmp;
    }

    private void loadMoreBlogPosts(String cursor) {
        // Pushes the cursor of the page to continue from; the view model loads the next page.
        blogPublicSubject.onNext(new BlogPostListViewModel.Intent.LoadMorePostsIntent(cursor));
    }

    /**
     * Shows a confirmation dialog. Only OK sends a SaveBlogInfoIntent, carrying a new Blog with
     * public set to true; cancel has no action.
     */
    private void handleMakeItPublic() {
        DialogManager dialogManager = PlatformFactory.getDialogManager();
        dialogManager.showAlertDialog(
                getActivity(),
                null,
                getString(R.string.blog_makeitpublic_confirmation),
                getString(R.string.blogpost_ok_action),
                new Runnable() {
                    @Override
                    public void run() {
                        Blog blogInfo = new Blog();
                        blogInfo.setPublic(true);
                        blogPublicSubject.onNext(new BlogPostListViewModel.Intent.SaveBlogInfoIntent(blogInfo));
                    }
                },
                getString(R.string.blogpost_cancel_action),
                null);
    }

    /**
     * Mirror of handleMakeItPublic: on confirmation it saves a Blog with public set to false.
     */
    private void handleMakeItPrivate() {
        DialogManager dialogManager = PlatformFactory.getDialogManager();
        dialogManager.showAlertDialog(
                getActivity(),
                null,
                getString(R.string.blog_makeitprivate_confirmation),
                getString(R.string.blog_make_it_private_ok),
                new Runnable() {
                    @Override
                    public void run() {
                        Blog blogInfo = new Blog();
                        blogInfo.setPublic(false);
                        blogPublicSubject.onNext(new BlogPostListViewModel.Intent.SaveBlogInfoIntent(blogInfo));
                    }
                },
                getString(R.string.blogpost_cancel_action),
                null);
    }

    // Build the options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The make-it-private item is added at order 9 only when the last connected render was
        // public, before the static menu is inflated; because render invalidates the menu, the
        // item follows the current state.
        if (isPublic) {
            menu.add(0, R.id.menuid_makeitprivate, 9, getString(R.string.blog_makeitprivate)).setIcon(R.drawable.sidemenu_blog);
        }
        inflater.inflate(R.menu.menu_blogpostview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true to consume the selection, and unknown ids return false so
        // other handlers may take them. Share asks the view model for a link, which comes back as
        // a ShowBlogShare event.
        switch(item.getItemId()) {
            case R.id.menuid_createpost:
                addBlogPost();
                return true;
            case R.id.menuid_edit_blogname:
                promptChangeBlogName();
                return true;
            case R.id.menuid_edit_blogcover:
                promptSetCover();
                return true;
            case R.id.menuid_edit_tagline:
                promptSaveTaglineDialog();
                return true;
            case R.id.menuid_makeitprivate:
                handleMakeItPrivate();
                return true;
            case R.id.menuid_share:
                blogPublicSubject.onNext(BlogPostListViewModel.Intent.BlogShareIntent.INSTANCE);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only once loading is finished and the device is connected: every item is hidden when no
        // blog exists and shown otherwise. While loading or offline, item visibility is left as it
        // was.
        if (!viewModel.getLatestViewState().isLoading() && networkStatus.isConnected()) {
            boolean hidden = !viewModel.getLatestViewState().getDoesBlogExists();
            for (int i = 0; i < menu.size(); i++) {
             MenuItem mmi = menu.getItem(i);
                if (hidden) {
                    mmi.setVisible(false);
                } else {
                    mmi.setVisible(true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int result, final Intent data){
        // Every result goes to the wizard first; the codes of its steps match none of the branches
        // below, so those results are handled only there.
        setupWizard.processActivityResult(requestCode, result, data);
    
        if (requestCode == SHARE_BLOG) {
            return;
        } else if(requestCode == REQUEST_CODE_PICK_ITEM_TO_ADD_POST){
            // Get the GUID of the item picked
            if(result == Activity.RESULT_OK) {
                // The first picked GUID opens the post editor with the current description limit;
                // its result comes back as REQUEST_CODE_ADD_NEW_POST.
                if (data.getExtras() != null) {
                    String[] guids = data.getExtras().getStringArray(AndroidPickItemsFromSource.RESULT_ITEM_GUIDS);
                    if (guids != null && guids.length > 0 ) {
                        DetailBlogPostActivity.Config config = new DetailBlogPostActivity.Config(guids[0], blogPostClientDescriptionLimit);
                        Intent tempIntent = DetailBlogPostActivity.newIntent(this.getContext(), config);
                        this.startActivityForResult(tempIntent, REQUEST_CODE_ADD_NEW_POST);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_ADD_NEW_POST) {
            if(result == Activity.RESULT_OK) {
                Log.info(TAG_LOG, () -> "New blog post added. Going to update the posts list");
                // After a post is saved, the list is refreshed and scrolled to the top. The post
                // types of the adapter's first item at this moment are then sent to analytics.
                blogPublicSubject.onNext(BlogPostListViewModel.Intent.RefreshAllIntent.INSTANCE);
                recyclerView.scrollToPosition(0);
                if (blogPostAdapter != null && blogPostAdapter.getItemCount() > 0) {
                    BlogPost post = (BlogPost) blogPostAdapter.getItemAt(0);
                    reporBlogPostToMonitor(post.getTypes());
                }
            }

        } else if (requestCode == REQUEST_CODE_PICK_ITEM_TO_BLOG_COVER) {
            // Get the GUID of the item picked
            if (result == Activity.RESULT_OK) {
                if (data.getExtras() != null) {
                    String[] guids = data.getExtras().getStringArray(AndroidPickItemsFromSource.RESULT_ITEM_GUIDS);
                    // An empty or missing selection leaves the cover unchanged. Otherwise a Blog
                    // carrying only the parsed cover id is saved and a saving toast is shown.
                    if (guids == null || guids.length == 0) {
                        return;
                    }
                    Blog blogInfo = new Blog();
                    blogInfo.setCoverid(Long.valueOf(guids[0]));
                    blogPublicSubject.onNext(new BlogPostListViewModel.Intent.SaveBlogInfoIntent(blogInfo));
                    Toast.makeText(getActivity(), R.string.blog_saving_blog, Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == REQUEST_CODE_PICK_ITEM_TO_BLOG_NAME) {
            if(result == Activity.RESULT_OK) {
                if (data.getExtras() != null) {
                    Log.info(TAG_LOG, () -> "Saving blog name");
                    // The name is edited in its own activity, so here only a full reload of the
                    // blog info is requested to pick up the new name.
                    blogPublicSubject.onNext(BlogPostListViewModel.Intent.LoadAllBlogInfoIntent.INSTANCE);
                }
            }
        }
    }

    /**
     * Shows a preparing toast and then sends the link as plain text through the system chooser. It
     * is started with SHARE_BLOG, whose result onActivityResult ignores.
     */
    private void internalShareLink(String url) {

        if (!hasNetwork()) {
            return;
        }

        ToastUtils.showToastMessageForLocalizationKey("share_get_link_preparing_link");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);

        Intent intent;
        String title = this.getResources().getString(R.string.label_menu_share_via);
        intent = Intent.createChooser(sendIntent, title);
        this.startActivityForResult(intent,SHARE_BLOG);
    }

    /**
     * Opens a single-item picker returning GUIDs; the result arrives as
     * REQUEST_CODE_PICK_ITEM_TO_ADD_POST and leads to the post editor.
     */
    private void addBlogPost() {

        if (!hasNetwork()) {
            return;
        }

        AndroidPickItemsFromSource.Config config = new AndroidPickItemsFromSource.Config();
        config.isSingleItem = true;
        config.returnAlsoGuids = true;
        config.doneActionMessage = getResources().getString(R.string.create_blog_post_selection_title);

        String title = getResources().getString(R.string.create_blog_post_selection_button);
        config.pageTitleSupplier = count -> title;

        Intent i = new Intent(this.getActivity(), AndroidPickItemsFromSource.class);
        i.putExtra(AndroidPickItemsFromSource.REQUEST_REFRESHABLE_PLUGIN_ID, 2048);
        i.putExtra(AndroidPickItemsFromSource.REQUEST_CONFIG, config);

        startActivityForResult(i,REQUEST_CODE_PICK_ITEM_TO_ADD_POST);
    }

    private void promptChangeBlogName() {
        if (!hasNetwork()) {
            return;
        }
        // The current name and URL from the latest state are passed under the CURRENT_NAME and
        // CURRENT_URL keys; an OK result triggers a reload of all blog info.
        Intent intent = new Intent(this.getActivity(),EditBlogNameActivity.class);
        intent.putExtra("CURRENT_NAME",viewModel.getLatestViewState().getName());
        intent.putExtra("CURRENT_URL",viewModel.getLatestViewState().getBlogUrl());
        startActivityForResult(intent, REQUEST_CODE_PICK_ITEM_TO_BLOG_NAME);
    }

    /**
     * Same picker flow as addBlogPost, but the result arrives as
     * REQUEST_CODE_PICK_ITEM_TO_BLOG_COVER and is saved as the new cover id.
     */
    private void promptSetCover() {

        if (!hasNetwork()) {
            return;
        }

        AndroidPickItemsFromSource.Config config = new AndroidPickItemsFromSource.Config();
        config.isSingleItem = true;
        config.returnAlsoGuids = true;
        config.doneActionMessage = getResources().getString(R.string.blog_set_cover);

        String title = getResources().getString(R.string.blog_edit_blogcover);
        config.pageTitleSupplier = count -> title;

        Intent i = new Intent(this.getActivity(), AndroidPickItemsFromSource.class);
        i.putExtra(AndroidPickItemsFromSource.REQUEST_REFRESHABLE_PLUGIN_ID, 2048);
        i.putExtra(AndroidPickItemsFromSource.REQUEST_CONFIG, config);

        startActivityForResult(i, REQUEST_CODE_PICK_ITEM_TO_BLOG_COVER);
    }

    /**
     * Passes the no-connection text to DisplayManager; every caller returns without acting when
     * this is false.
     */
    private boolean hasNetwork() {
        return displayManager.isConnectionAvailableOrDisplayMessage(getResources().getString(com.gallavio.androidsync.R.string.no_connection_toast));
    }

    /**
     * The dialog is pre-filled with the current tagline text and limited to 255 characters. Save
     * sends a Blog carrying only the new tagline and shows a saving toast; cancel has no action.
     */
    public void promptSaveTaglineDialog() {

        if (!hasNetwork()) {
            return;
        }

        String taglineOld = tagline.getText().toString();

        String hintEdit = getResources().getString(R.string.blog_edit_tagline);

        String saveActionLabel = getResources().getString(R.string.blog_save_action);

        String cancelActionLabel = getResources().getString(R.string.blogpost_cancel_action);

        dialogManager.showEditTextDialog(getActivity(), hintEdit, taglineOld, false,
                saveActionLabel,
                tagline -> {
                    Blog blogInfo = new Blog();
                    blogInfo.setTagLine(tagline);
                    blogPublicSubject.onNext(new BlogPostListViewModel.Intent.SaveBlogInfoIntent(blogInfo));
                    Toast.makeText(getActivity(), R.string.blog_saving_blog,Toast.LENGTH_SHORT).show();
                },
                cancelActionLabel, null,new  InputFilter[]{ new InputFilter.LengthFilter(255) });
    }

    private void injectDependencies() {
        displayManager = CompositionRoot.getDisplayManager();
        // The image loader is built from the application context rather than the fragment's
        // context.
        imageLoader = CompositionRoot.getImageLoader(getContext().getApplicationContext());
        imageUrlProvider = CompositionRoot.getImageUrlProvider();
        dialogManager = CompositionRoot.getDialogManager();
        navigationManager = CompositionRoot.getNavigationManager();
        galleryItemUtil = CompositionRoot.getGalleryItemUtil();
        networkStatus = CompositionRoot.getNetworkStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The listener exists only after setupAdapter has run, so configuration changes before the
        // first posts load are ignored.
        if (recyclerViewLayoutChangeListener != null) {
            recyclerViewLayoutChangeListener.onConfigurationChanged(newConfig);
        }
    }

    // Report the blog post to the monitor
    private void reporBlogPostToMonitor(List<String> types) {
        // Sends one analytics event per post type, each tagged as a blog-post action. A post with
        // two types sends two events, while a null or empty list sends none.
        if (types != null && !types.isEmpty()) {
            for (String type: types) {
                AnalyticsExtras extras = new AnalyticsExtras();
                extras.put(ExtraKey.ITEM, type);
                extras.put(ExtraKey.ACTION, ExtraValue.BLOG_POST);
                Analytics.monitor.sendEvent(Event.BLOG_SCREEN_WITH_ACTION, extras);
            }
        }
    }
}
