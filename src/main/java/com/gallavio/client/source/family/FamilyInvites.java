/*
 * Keeps the pending invite addresses in a platform table. replaceInvites opens the table, resets
 * it and inserts one row per address; getEmails opens it and reads each row's email back in query
 * order. Both are synchronized on the instance, so a reader going through the same object never
 * sees a replacement half done.
 */
package com.gallavio.client.source.family;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail addresses invited to the user's family and not yet joined, as the server last gave
 * them, one row per address in the "family_invites" table.
 */
public class FamilyInvites {

    private static final String TABLE_NAME = "family_invites";

    public static final String ID = "_id";
    public static final String EMAIL = "email";

    private static final String[] COL_NAMES = {ID, EMAIL};
    private static final int[] COL_TYPES = {Table.TYPE_LONG, Table.TYPE_STRING};

    private final Table table;

    public FamilyInvites() {
        this(PlatformFactory.createTable(TABLE_NAME, COL_NAMES, COL_TYPES, 0));
    }

    FamilyInvites(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    public synchronized List<String> getEmails() throws IOException {
        List<String> emails = new ArrayList<>();
        table.open();
        // The result is closed in the finally block even when reading a row throws, so the query
        // is not left open.
        QueryResult result = table.query();
        try {
            while (result.hasMoreElements()) {
                Tuple tuple = result.nextElement();
                emails.add(tuple.getStringField(tuple.getColIndexOrThrow(EMAIL)));
            }
        } finally {
            result.close();
        }
        return emails;
    }

    /**
     * Stores emails in place of the previous invites.
     */
    public synchronized void replaceInvites(List<String> emails) throws IOException {
        table.open();
        table.reset();
        // Rows are inserted in list order with only the email column set. Nothing checks for
        // duplicate addresses, so a repeated address becomes two rows.
        for (String email : emails) {
            Tuple tuple = table.createNewRow();
            tuple.setField(tuple.getColIndexOrThrow(EMAIL), email);
            table.insert(tuple);
        }
    }
}
