/*
 * Adds a long "created" column, defaulting to 0, to the labels table and fills it from each row's
 * "last_updated" value. Adding the column and updating every row happen inside one transaction.
 * That transaction is marked successful only after every row has been copied; any exception ends
 * it unmarked and makes upgrade() return false.
 */
package com.gallavio.client.upgrade.easy;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Labels;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.SQLTable;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;

public class AddCreatedColumnToLabelsUpgrader implements EasyUpgrader {

    private static final String TAG_LOG = "AddCreatedColumnToLabelsUpgrader";
    private final Labels labels;

    public AddCreatedColumnToLabelsUpgrader() {
        this(Controller.getInstance().getLabels());
    }

    public AddCreatedColumnToLabelsUpgrader(Labels labels) {
        this.labels = labels;
    }

    @Override
    public boolean upgrade() {
        try {
            SQLTable theTable = (SQLTable) labels.getTable();

            theTable.open();
            theTable.beginTransaction();

            try {
                theTable.addColumn("created", "long", "0");

                QueryFilter qf = theTable.createQueryFilter();
                // Only the key and the source timestamp are read. Each update is a row built with
                // createNewRow from that key, with only created set: a last_updated of 5000 gives
                // created 5000, and a row without a value gets 0 from the default.
                qf.setProjection(new String[]{"_id", "last_updated"});
                QueryResult data = theTable.query(qf);

                try {
                    while (data != null && data.hasMoreElements()) {
                        Tuple t = data.nextElement();
                        Tuple nt = theTable.createNewRow(t.getKey());
                        nt.setField(nt.getColIndexOrThrow("created"), t.getLongFieldOrDefault(t.getColIndexOrThrow("last_updated"), 0L));
                        theTable.update(nt, false);
                    }
                } finally {
                    if (data != null) {
                        data.close();
                    }
                }

                theTable.setTransactionSuccessful();
            } finally {
                try {
                    // An IOException from ending the transaction is swallowed, so it does not turn
                    // a completed copy into a false result.
                    theTable.endTransaction();
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error adding 'created' column to database.", e);
            return false;
        }

        return true;
    }
}
