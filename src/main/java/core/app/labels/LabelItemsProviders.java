package core.app.labels;

import com.gallavio.android.activities.AndroidEditableLabelView;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelItemsProvider;

/**
 * Makes the items provider of a label screen.
 */
public class LabelItemsProviders {

    /**
     * The label's items that the screen's source holds: the label's memberships found in the
     * source's metadata table.
     */
    public static LabelItemsProvider create(AndroidEditableLabelView view) {
        return labelId -> Controller.getInstance().getLabels()
                .getLabelItems(labelId, view.getSourcePlugin().getMetadataTable());
    }
}
