package com.gallavio.android.activities;

import com.gallavio.client.ui.view.LabelsView;

/**
 * The fragment listing a source's labels (albums, highlights); its arguments name the source
 * ("REFRESHABLE_PLUGIN_ID_PARAM"), the label origins, the labels provider and the layout.
 */
public class LabelsFragment extends BasicFragment implements LabelsView {
}
