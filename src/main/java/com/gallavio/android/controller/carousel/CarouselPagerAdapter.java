/*
 * Builds each welcome-carousel page view for a ViewPager from the slides that
 * CarouselViewController supplies. The page count and slide content both come from the controller.
 * instantiateItem inflates a page layout, attaches it to the container and fills its image and
 * text views, and destroyItem detaches the same view again. The page view itself is the key object
 * handed back to the pager, so isViewFromObject can compare by identity. When the dark theme is
 * on, titles and messages turn white and get a black shadow.
 */
package com.gallavio.android.controller.carousel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.gallavio.android.AndroidUtils;
import com.gallavio.androidsync.R;

public class CarouselPagerAdapter extends PagerAdapter {
  /**
   * Shadow radii are in dp and are converted to pixels for each page with AndroidUtils.dipToPx, so
   * the shadow keeps its visual size across screen densities.
   */
  public static final int DARK_TITLE_SHADOW_RADIUS_DP = 3;
  public static final int DARK_MESSAGE_SHADOW_RADIUS_DP = 2;

  private Context context;
  private CarouselViewController carouselController;

  public CarouselPagerAdapter(Context context, CarouselViewController carouselController) {
    this.context = context;
    this.carouselController = carouselController;
  }

  @Override
  public int getCount() {
    return carouselController.getPages();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the inflated layout as its key, so a plain reference comparison is
    // enough to match a view to its page.
    return view == object;
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    LayoutInflater inflater = LayoutInflater.from(this.context);

    // Passing false for attachToRoot makes inflate return the page layout rather than the
    // container. The layout is then added by hand, and destroyItem removes that same view.
    View layout = inflater.inflate(R.layout.fra_carousel_page, container, false);
    container.addView(layout);

    CarouselViewController.Slide slide = carouselController.getSlide(position);

    // A partial background takes precedence over everything else on the slide. The main slide
    // image is hidden, the partial-background view is shown, and the hidden top area is removed.
    // In this branch the slide's background and image drawables are ignored even when they are
    // set.
    if (slide.partialBackground != null) { // partial background
      ImageView background = (ImageView) layout.findViewById(R.id.carousel_slide_image);
      background.setVisibility(View.GONE);
      ImageView partialBackground = (ImageView) layout.findViewById(R.id.carousel_slide_partial_background);
      partialBackground.setVisibility(View.VISIBLE);
      partialBackground.setImageDrawable(slide.partialBackground);
      layout.findViewById(R.id.hidden_welcome_screen_top).setVisibility(View.GONE);
    } else { // full background
      // A null drawable leaves whatever the layout already shows in that view.
      if (slide.background != null) {
        ImageView background = (ImageView) layout.findViewById(R.id.carousel_page_background);
        background.setImageDrawable(slide.background);
      }
      if (slide.image != null) {
        ImageView background = (ImageView) layout.findViewById(R.id.carousel_slide_image);
        background.setImageDrawable(slide.image);
      }
    }
    if (slide.title != null) {
      TextView title = (TextView) layout.findViewById(R.id.carousel_slide_title);
      title.setText(slide.title);
      // Color and shadow change only in the dark theme; otherwise the text keeps the layout's
      // default styling.
      if (carouselController.isDarkTheme()) {
        title.setTextColor(Color.WHITE);
        title.setShadowLayer(AndroidUtils.dipToPx(DARK_TITLE_SHADOW_RADIUS_DP, context), 0,0, Color.BLACK);
      }
    }
    if (slide.message != null) {
      TextView info = (TextView) layout.findViewById(R.id.carousel_slide_message);
      info.setText(slide.message);
      if (carouselController.isDarkTheme()) {
        info.setTextColor(Color.WHITE);
        info.setShadowLayer(AndroidUtils.dipToPx(DARK_MESSAGE_SHADOW_RADIUS_DP, context), 0,0, Color.BLACK);
      }
    }
    return layout;

  }

  @Override public void destroyItem(ViewGroup container, int position, Object view) {
    // The object received here is the view returned by instantiateItem, so the cast always matches
    // what was added.
    container.removeView((View) view);
  }

}
