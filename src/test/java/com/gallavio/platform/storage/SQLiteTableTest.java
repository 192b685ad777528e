/*
 * Tests SQLiteTable on Robolectric's SQLite with a four-column layout: inserts, filtered and
 * ordered queries, updates that write only the fields set, deletes, observer notices and bulk
 * operations. setUp opens the table and registers an observer that records each notice as a
 * string. It then resets the table and clears the notices, so each test starts with no rows and an
 * empty notice list.
 */
package com.gallavio.platform.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.TableObserver;
import com.gallavio.storage.Tuple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTableTest {

    // The layout of LabelUsersRepository's table: _id key, label_id, user_id, owner flag.
    private static final String[] COL_NAMES = {"_id", "label_id", "user_id", "user_is_label_owner"};
    /**
     * user_id, the only column given 0, is the one the tests fill with strings; the rest hold
     * longs.
     */
    private static final int[] COL_TYPES = {1, 1, 0, 1};

    private Table table;
    private final List<String> notices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        table = new SQLiteTable(RuntimeEnvironment.getApplication(), "test.db", "labels_users",
                COL_NAMES, COL_TYPES, new int[]{1}, 0, true);
        table.open();
        table.registerObserver(new TableObserver() {
            public void tupleInserted(Tuple tuple) { notices.add("inserted " + tuple.getKey()); }
            public void tupleUpdated(Tuple tuple) { notices.add("updated " + tuple.getKey()); }
            public void tupleDeleted(Object key) { notices.add("deleted " + key); }
            public void tableReset() { notices.add("reset"); }
            public void tableDropped() { notices.add("dropped"); }
            public void operationsPerformed(List<Table.BulkOperation> operations) { notices.add("bulk " + operations.size()); }
        });
        // Empties the table; the notice this raises is cleared on the next line.
        table.reset();
        notices.clear();
    }

    /**
     * _id is left unset, and the row's key is read after insert, which fills it in.
     */
    private Tuple insert(long labelId, String userId, long owner) throws Exception {
        Tuple t = table.createNewRow();
        t.setField(t.getColIndexOrThrow("label_id"), labelId);
        t.setField(t.getColIndexOrThrow("user_id"), userId);
        t.setField(t.getColIndexOrThrow("user_is_label_owner"), owner);
        table.insert(t);
        return t;
    }

    /**
     * Drains the result and closes it, keeping the insertion or sort order.
     */
    private List<String> users(QueryResult result) {
        List<String> users = new ArrayList<>();
        while (result.hasMoreElements()) {
            Tuple t = result.nextElement();
            users.add(t.getStringField(t.getColIndexOrThrow("user_id")));
        }
        result.close();
        return users;
    }

    @Test
    public void insertThenQueryByFilterAndOrder() throws Exception {
        Tuple first = insert(7, "bob", 0);
        insert(7, "alice", 1);
        insert(8, "carol", 1);
        assertEquals(3, table.getSize());
        assertEquals("inserted " + first.getKey(), notices.get(0));

        // AND of two value filters, as LabelUsersRepository.getLabelOwner builds it.
        QueryFilter owners = table.createQueryFilter();
        // With operator 0 and AND, only alice matches both label 7 and owner 1.
        owners.addValueFilter(table.getColIndexOrThrow("label_id"), true, 0, 7L);
        owners.addValueFilter(table.getColIndexOrThrow("user_is_label_owner"), true, 0, 1);
        assertEquals(List.of("alice"), users(table.query(owners)));

        // OR (false), as ContentValidation asks for either of two values; LIKE is operator 6.
        QueryFilter either = table.createQueryFilter();
        either.addValueFilter(table.getColIndexOrThrow("user_id"), false, 0, "carol");
        either.addValueFilter(table.getColIndexOrThrow("user_id"), false, 6, "b%");
        // carol matches exactly and bob matches b%; they come back as carol then bob, sorted by
        // user_id descending because of the false argument.
        assertEquals(List.of("carol", "bob"), users(table.query(either, table.getColIndexOrThrow("user_id"), false)));

        // A filter on a key alone matches that single row.
        assertEquals(List.of("bob"), users(table.query(new QueryFilter(first.getKey()))));
    }

    @Test
    public void updateWritesOnlyTheFieldsSetAndDeletesAreNoticed() throws Exception {
        Tuple bob = insert(7, "bob", 0);
        insert(7, "alice", 0);
        insert(8, "carol", 0);
        notices.clear();

        // The row carries bob's key and sets only the owner flag, so update leaves user_id as
        // "bob".
        Tuple change = table.createNewRow(bob.getKey());
        change.setField(change.getColIndexOrThrow("user_is_label_owner"), 1L);
        table.update(change);
        Tuple stored = table.query(new QueryFilter(bob.getKey())).nextElement();
        assertEquals("bob", stored.getStringField(stored.getColIndexOrThrow("user_id")));
        assertEquals(1L, stored.getLongField(stored.getColIndexOrThrow("user_is_label_owner")));

        QueryFilter label7 = table.createQueryFilter();
        label7.addValueFilter(table.getColIndexOrThrow("label_id"), true, 0, 7L);
        // Label 7 holds bob and alice, so 2 rows go; alice's key is bob's plus 1 because she was
        // inserted right after him.
        assertEquals(2, table.deleteMatching(label7));
        // Key 99 does not exist, yet a "deleted 99" notice is still recorded.
        table.delete(99L);
        assertEquals(List.of("updated " + bob.getKey(), "deleted " + bob.getKey(),
                "deleted " + (((Long) bob.getKey()) + 1), "deleted 99"), notices);
        assertEquals(List.of("carol"), users(table.query()));
    }

    @Test
    public void bulkOperationsApplyAllOrNone() throws Exception {
        Tuple carol = insert(8, "carol", 0);
        notices.clear();
        Vector<Table.BulkOperation> ops = new Vector<>();
        Tuple dave = table.createNewRow();
        dave.setField(dave.getColIndexOrThrow("user_id"), "dave");
        // Operation 0 inserts the row and operation 2 deletes by key, as the outcome below shows.
        ops.add(table.new BulkOperation(0, dave));
        ops.add(table.new BulkOperation(2, carol.getKey()));
        table.bulkOperations(ops);
        // Field 0, the _id, is now defined, so the bulk insert assigned dave a key.
        assertFalse(dave.isUndefined(0));
        assertEquals(List.of("dave"), users(table.query()));
        // The whole batch raises a single notice giving its size, not one notice per row.
        assertEquals(List.of("bulk 2"), notices);

        // A second insert of dave's key fails, so the delete before it is rolled back too.
        Vector<Table.BulkOperation> failing = new Vector<>();
        failing.add(table.new BulkOperation(2, dave.getKey()));
        failing.add(table.new BulkOperation(0, dave));
        failing.add(table.new BulkOperation(0, dave));
        try {
            table.bulkOperations(failing);
            // Reached only when no exception is thrown, and then it fails the test.
            assertTrue("expected a BulkOperationException", false);
        } catch (Table.BulkOperationException e) {
            assertEquals(List.of("dave"), users(table.query()));
        }
    }
}
