/*
 * Tests Labels.getLabelItems, which joins a label's membership rows with a source's metadata table
 * by item guid. The Labels tables and a test metadata table are created in the same database file.
 */
package com.gallavio.client.source;

import static org.junit.Assert.assertEquals;

import com.gallavio.platform.PlatformEnvironment;
import com.gallavio.platform.PlatformEnvironmentImpl;
import com.gallavio.platform.storage.SQLiteTable;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LabelsTest {

    // A label's items are those of its memberships that the source's table holds, in membership order.
    @Test
    public void labelItemsAreTheMembershipsFoundInTheSourceTable() throws Exception {
        ((PlatformEnvironmentImpl) PlatformEnvironment.getInstance()).init(RuntimeEnvironment.getApplication(), "test.db");
        Labels labels = new Labels();
        Table memberships = labels.getLabelsMemberShipTable();
        memberships.open();
        // Label 1 holds b, x and a; x has no metadata row, and c belongs to label 2.
        addMembership(memberships, 1L, "b");
        addMembership(memberships, 1L, "x");
        addMembership(memberships, 1L, "a");
        addMembership(memberships, 2L, "c");

        // The metadata table has a long _id and a string guid column.
        Table metadata = new SQLiteTable(RuntimeEnvironment.getApplication(), "test.db", "metadata",
                new String[]{"_id", "guid"}, new int[]{Table.TYPE_LONG, Table.TYPE_STRING}, new int[]{1}, 0, true);
        metadata.open();
        for (String guid : new String[]{"a", "b", "c"}) {
            Tuple item = metadata.createNewRow();
            item.setField(item.getColIndexOrThrow("guid"), guid);
            metadata.insert(item);
        }

        List<String> guids = new ArrayList<>();
        for (Tuple item : labels.getLabelItems(1L, metadata)) {
            guids.add(item.getStringField(item.getColIndexOrThrow("guid")));
        }
        // x is dropped for having no metadata row and c for belonging to another label. b comes
        // before a, following membership order rather than the metadata insertion order a, b, c.
        assertEquals(List.of("b", "a"), guids);
    }

    private static void addMembership(Table memberships, long labelId, String itemGuid) throws Exception {
        Tuple row = memberships.createNewRow();
        row.setField(row.getColIndexOrThrow("label_id"), labelId);
        row.setField(row.getColIndexOrThrow("item_guid"), itemGuid);
        memberships.insert(row);
    }
}
