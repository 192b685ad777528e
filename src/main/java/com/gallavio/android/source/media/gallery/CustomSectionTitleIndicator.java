package com.gallavio.android.source.media.gallery;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/**
 * The section title shown beside the fast scroller's handle: the section's text, following the
 * scroll progress down the scroller's height while it is shown.
 */
public class CustomSectionTitleIndicator extends AppCompatTextView implements SectionIndicator<String> {

    public CustomSectionTitleIndicator(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    @Override
    public void setProgress(float progress) {
        View parent = (View) getParent();
        if (parent != null) {
            setY(progress * (parent.getHeight() - getHeight()));
        }
    }

    @Override
    public void setSection(String section) {
        setText(section);
    }

    public void setViewGone() {
        setVisibility(View.GONE);
    }

    public void setViewVisible() {
        setVisibility(View.VISIBLE);
    }
}
