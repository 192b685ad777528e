package com.gallavio.android.source.filters;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.source.Label;
import com.gallavio.util.JavaUtils;
import com.gallavio.util.StringUtil;

public class ViewLabelFilter extends AndroidViewFilter<Label>  {

    public ViewLabelFilter(Label filter) {
        super(filter);
    }

    @Override
    public ID getFilterId() {
        return ID.LABEL;
    }

    @Override
    public String getActionBarTitle(Localization loc) {
        Label refetchedLabel = refetchLabel();
        // A label that no longer exists gives an empty title, as do default-origin and highlight
        // labels.
        if (refetchedLabel == null) {
            return "";
        }

        if (refetchedLabel.isDefaultOrigin() || refetchedLabel.isHighlight()) {
            return "";
        }

        String label = loc.getLanguage("actionbar_items_filtered_with_label");
        // The stored filter is swapped for the fresh label, so later reads of filter see its
        // current name.
        updateFilter(refetchedLabel);
        String labelName = JavaUtils.supplyOrDefault(() -> filter.getName(), "");

        // "${LABEL}" in the localized text becomes the name. With no name the whole title is
        // empty, not the bare template.
        if (StringUtil.isNotNullNorEmpty(labelName)) {
            label = StringUtil.replaceAll(label, "${LABEL}", labelName);
        } else {
            label = "";
        }

        return label;
    }

    /**
     * The filter stored at the moment of this filter creation contains the label at that point.
     * The same label may be changed. To get up to date data, the labels must be queried again.
     *
     * @return up to date label.
     */
    private Label refetchLabel() {
        return mainController.getLabels().getLabel(filter.getId());
    }
}
