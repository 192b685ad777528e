/*
 * Implements the storage Table contract on Android's SQLite, turning filters, tuples and bulk
 * operation lists into SQL. Every operation goes through db(), which runs open() to create the
 * table and its indexes on first use and fetches the connection shared per database file from a
 * static map. Reads return a cursor-backed QueryResult that maps cursor columns back to table
 * columns by name; writes convert tuples to ContentValues by column name. A successful insert,
 * update, delete, reset or bulk run then notifies the table's observers, while a failed one throws
 * IOException first.
 */
package com.gallavio.platform.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.SQLTable;
import com.gallavio.storage.Tuple;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A Table stored in an SQLite database file. All tables of one database share one connection, so
 * a transaction begun on one table holds the changes made through the others too. The database
 * lives in the directory given to setDBPath, else in the app's databases directory.
 */
public class SQLiteTable extends SQLTable {

    /**
     * Indexed by QueryFilter.ValueFilter.operator: 0 is "=", 6 is "LIKE", 8 is "IS".
     */
    private static final String[] OPERATORS = {"=", "<>", ">", ">=", "<", "<=", "LIKE", "NOT LIKE", "IS"};

    /**
     * Rows bigger than this can't be read back through a cursor window (2 MB).
     */
    private static final int MAX_ROW_SIZE = 2 * 1024 * 1024;

    private static String dbPath;
    /**
     * Keyed by the database file's absolute path, so tables naming the same file share one
     * connection; guarded by getDatabase's class lock.
     */
    private static final Map<String, SQLiteDatabase> databases = new HashMap<>();

    private final Context context;
    private final String dbName;
    private final int[] indexedColumns;
    private final boolean autoincrement;
    private SQLiteDatabase db;

    public static void setDBPath(String path) {
        dbPath = path;
    }

    /**
     * The shared connection to the database dbName, opened on first use with foreign keys on.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context, String dbName) {
        // With dbPath "/x" and dbName "app.db" the file is /x/app.db; without dbPath it sits in
        // the context's databases directory.
        File file = dbPath != null ? new File(dbPath, dbName) : context.getDatabasePath(dbName);
        SQLiteDatabase database = databases.get(file.getAbsolutePath());
        // A connection that was closed elsewhere is replaced by a newly opened one rather than
        // handed out.
        if (database == null || !database.isOpen()) {
            // openOrCreateDatabase creates the file but not its directory, so the parent is made
            // first.
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            database.setForeignKeyConstraintsEnabled(true);
            databases.put(file.getAbsolutePath(), database);
        }
        return database;
    }

    /**
     * @param indexedColumns indexes of the columns to index, or null
     * @param key index of the key column
     * @param autoincrement whether the key column is an autoincrement integer key
     */
    public SQLiteTable(Context context, String dbName, String name, String[] colsName, int[] colsType,
                       int[] indexedColumns, int key, boolean autoincrement) {
        super(name, colsName, colsType, key);
        this.context = context;
        this.dbName = dbName;
        this.indexedColumns = indexedColumns;
        this.autoincrement = autoincrement;
    }

    /**
     * Creates the table and its indexes if the database lacks them.
     */
    @Override
    public synchronized void open() throws IOException {
        // Once db is set the table is known to exist, so later calls, including each one made
        // through db(), return at once.
        if (db != null) {
            return;
        }
        try {
            SQLiteDatabase database = getDatabase(context, dbName);
            // For columns id (long) and title (string), key 0 and autoincrement on, table t gets
            // CREATE TABLE IF NOT EXISTS t (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT).
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (int i = 0; i < colsName.length; i++) {
                sql.append(i > 0 ? ", " : "").append(colsName[i]).append(' ').append(sqlType(colsType[i]));
                if (i == key) {
                    sql.append(" PRIMARY KEY").append(autoincrement ? " AUTOINCREMENT" : "");
                }
            }
            database.execSQL(sql.append(')').toString());
            if (indexedColumns != null) {
                for (int col : indexedColumns) {
                    // Table t with indexed column title gets the index t_title_idx; IF NOT EXISTS
                    // makes reopening harmless.
                    database.execSQL("CREATE INDEX IF NOT EXISTS " + name + "_" + colsName[col]
                            + "_idx ON " + name + " (" + colsName[col] + ")");
                }
            }
            // Set only after every statement succeeded, so a failed open is retried in full by the
            // next call.
            db = database;
        } catch (SQLException e) {
            throw new IOException("Cannot open table " + name, e);
        }
    }

    /**
     * The connection is shared with the other tables and stays open.
     */
    @Override
    public void close() {
    }

    private SQLiteDatabase db() throws IOException {
        // Every operation opens lazily through here, so no caller needs to call open first.
        open();
        return db;
    }

    private static String sqlType(int type) {
        return type == TYPE_LONG ? "INTEGER" : type == TYPE_BYTE_ARRAY ? "BLOB" : "TEXT";
    }

    @Override
    public QueryResult query(QueryFilter filter) throws IOException {
        return query(null, filter, null, null, null, null, null, null, null, false);
    }

    @Override
    public QueryResult query(QueryFilter filter, int orderCol, boolean ascending) throws IOException {
        return query(null, filter, null, null, null, null, null,
                colsName[orderCol] + (ascending ? " ASC" : " DESC"), null, false);
    }

    @Override
    public QueryResult query(QueryFilter filter, Integer maxItems, boolean forward) throws IOException {
        // Orders by the key column and caps the row count: maxItems 20 with forward false gives
        // ORDER BY key DESC LIMIT 20, the 20 highest keys.
        return query(null, filter, null, null, null, null, null,
                colsName[key] + (forward ? " ASC" : " DESC"), maxItems == null ? null : String.valueOf(maxItems), false);
    }

    @Override
    public QueryResult query(String[] projection, QueryFilter filter, String selection, String[] selectionArgs,
                             String groupBy, String having, int[] orderCols, String orderBy, String limit,
                             boolean distinct) throws IOException {
        List<String> args = new ArrayList<>();
        // The filter's values come first in args and the caller's selection arguments after,
        // matching their order in the combined clause.
        String where = where(filter, args);
        if (selection != null) {
            where = where == null ? selection : "(" + where + ") AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        if (projection == null && filter != null) {
            projection = filter.getProjection();
        }
        StringBuilder order = new StringBuilder();
        if (orderCols != null) {
            for (int col : orderCols) {
                // Positional order columns come before the free orderBy text: orderCols {1} and
                // orderBy "x DESC" give ORDER BY <column 1>, x DESC.
                order.append(order.length() > 0 ? ", " : "").append(colsName[col]);
            }
        }
        if (orderBy != null) {
            order.append(order.length() > 0 ? ", " : "").append(orderBy);
        }
        String sql = SQLiteQueryBuilder.buildQueryString(distinct, name, projection, where, groupBy, having,
                order.length() > 0 ? order.toString() : null, limit);
        try {
            // Every argument is bound as a string; SQLite applies an INTEGER column's affinity in
            // the comparison, so a key 42 passed as "42" still matches.
            return new SQLiteQueryResult(db().rawQuery(sql, args.toArray(new String[0])));
        } catch (SQLException e) {
            throw new IOException("Cannot query table " + name, e);
        }
    }

    /**
     * The WHERE clause of a filter, its values appended to args; null when it selects every row.
     */
    private String where(QueryFilter filter, List<String> args) {
        if (filter == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Vector keys = filter.getKeys();
        // A null key vector means no key restriction, while an empty one produces key IN (), which
        // SQLite accepts and which matches no row.
        if (keys != null) {
            // Keys and value filters are ANDed: keys [3, 7] with one filter on column c, operator
            // 2, value 5 give key IN (?, ?) AND (c > ?) with args "3", "7", "5".
            sb.append(colsName[key]).append(" IN (");
            for (int i = 0; i < keys.size(); i++) {
                sb.append(i > 0 ? ", ?" : "?");
                args.add(String.valueOf(keys.get(i)));
            }
            sb.append(')');
        }
        Vector<QueryFilter.ValueFilter> valueFilters = filter.getValueFilters();
        if (!valueFilters.isEmpty()) {
            sb.append(sb.length() > 0 ? " AND (" : "(");
            for (int i = 0; i < valueFilters.size(); i++) {
                QueryFilter.ValueFilter vf = valueFilters.get(i);
                if (i > 0) {
                    // Each filter after the first is joined by its own and flag, so inside the
                    // parentheses SQL's AND-before-OR precedence decides the grouping.
                    sb.append(vf.and ? " AND " : " OR ");
                }
                sb.append(colsName[vf.col]).append(' ').append(OPERATORS[vf.operator]);
                if (vf.value == null) {
                    // A null value is written inline instead of bound, so operator IS gives col IS
                    // NULL.
                    sb.append(" NULL");
                } else {
                    sb.append(" ?");
                    args.add(String.valueOf(vf.value));
                }
            }
            sb.append(')');
        }
        // A filter with no keys and no value filters gives null, which selects or deletes every
        // row.
        return sb.length() > 0 ? sb.toString() : null;
    }

    private Tuple toTuple(Cursor cursor, int[] cols) {
        Tuple tuple = createNewRow();
        for (int i = 0; i < cols.length; i++) {
            int col = cols[i];
            // Columns outside the table (index -1, such as a computed count) and SQL NULLs are
            // skipped, leaving those fields as createNewRow made them.
            if (col < 0 || cursor.isNull(i)) {
                continue;
            }
            int type = colsType[col];
            tuple.setField(col, type == TYPE_LONG ? (Object) cursor.getLong(i)
                    : type == TYPE_BYTE_ARRAY ? cursor.getBlob(i) : cursor.getString(i));
        }
        return tuple;
    }

    private class SQLiteQueryResult implements QueryResult {
        private final Cursor cursor;
        /**
         * The table column of each cursor column, -1 for none.
         */
        private final int[] cols;

        SQLiteQueryResult(Cursor cursor) {
            this.cursor = cursor;
            cols = new int[cursor.getColumnCount()];
            for (int i = 0; i < cols.length; i++) {
                // Matching is by exact name, so an aliased or computed column gets -1.
                cols[i] = Arrays.asList(colsName).indexOf(cursor.getColumnName(i));
            }
        }

        @Override
        public boolean hasMoreElements() {
            // The cursor starts before the first row at position -1: with 3 rows this is true at
            // -1, 0 and 1 and false once nextElement has reached position 2; a closed cursor has
            // nothing more.
            return !cursor.isClosed() && cursor.getPosition() + 1 < cursor.getCount();
        }

        /** Null past the last row: the callers look up one row and read no row as none. */
        @Override
        public Tuple nextElement() {
            return cursor.moveToNext() ? toTuple(cursor, cols) : null;
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public void close() {
            cursor.close();
        }
    }

    /**
     * The defined fields of the tuple by column name, so a row of another table with the same
     * columns can be stored here.
     */
    private static ContentValues toValues(Tuple tuple, boolean withKey) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < tuple.getArity(); i++) {
            // Undefined fields are left out so inserts take the column default and updates leave
            // the stored value alone; the key is left out of updates because it is the WHERE
            // condition.
            if (tuple.isUndefined(i) || (i == tuple.getKeyIndex() && !withKey)) {
                continue;
            }
            Object value = tuple.getField(i);
            String col = tuple.getColName(i);
            if (value == null) {
                values.putNull(col);
            } else if (value instanceof Number) {
                // Every Number is stored as a long, so a Double 2.7 becomes 2 and an Integer
                // widens unchanged.
                values.put(col, ((Number) value).longValue());
            } else if (value instanceof byte[]) {
                values.put(col, (byte[]) value);
            } else {
                values.put(col, value.toString());
            }
        }
        return values;
    }

    private void doInsert(Tuple tuple) throws IOException {
        // insertOrThrow raises SQLException on a constraint failure instead of returning -1, and
        // insert turns that into IOException.
        long rowId = db().insertOrThrow(name, null, toValues(tuple, true));
        // With no key given and a long key, the new rowid is the value SQLite gave the INTEGER
        // PRIMARY KEY column, so it is written back into the caller's tuple.
        if (tuple.isUndefined(tuple.getKeyIndex()) && colsType[key] == TYPE_LONG) {
            tuple.setField(tuple.getKeyIndex(), rowId);
        }
    }

    private void doUpdate(Tuple tuple, boolean checkOversize) throws IOException {
        ContentValues values = toValues(tuple, false);
        if (checkOversize) {
            int size = 0;
            // Blobs count bytes and other values count characters of their text form: a
            // 1,572,864-byte blob plus a 600,000-character string give 2,172,864, over the limit,
            // so the row is refused before writing.
            for (String col : values.keySet()) {
                Object value = values.get(col);
                size += value instanceof byte[] ? ((byte[]) value).length : String.valueOf(value).length();
            }
            if (size > MAX_ROW_SIZE) {
                throw new IOException("Row " + tuple.getKey() + " of table " + name + " is too big: " + size);
            }
        }
        // A tuple with only its key defined has nothing to set, so no statement runs, though
        // observers are still told of the update.
        if (values.size() > 0) {
            db().update(name, values, colsName[key] + " = ?", new String[]{String.valueOf(tuple.getKey())});
        }
    }

    private void doDelete(Object key) throws IOException {
        db().delete(name, colsName[this.key] + " = ?", new String[]{String.valueOf(key)});
    }

    @Override
    public void insert(Tuple tuple) throws IOException {
        try {
            doInsert(tuple);
        } catch (SQLException e) {
            throw new IOException("Cannot insert into table " + name, e);
        }
        notifyInserted(tuple);
    }

    @Override
    public void update(Tuple tuple, boolean checkOversize) throws IOException {
        try {
            doUpdate(tuple, checkOversize);
        } catch (SQLException e) {
            throw new IOException("Cannot update table " + name, e);
        }
        notifyUpdated(tuple);
    }

    @Override
    public void delete(Object key) throws IOException {
        try {
            doDelete(key);
        } catch (SQLException e) {
            throw new IOException("Cannot delete from table " + name, e);
        }
        notifyDeleted(key);
    }

    /**
     * When observers are registered the keys of the matching rows are read first, so each one is
     * told of every row deleted.
     */
    @Override
    public int deleteMatching(QueryFilter filter) throws IOException {
        List<Object> deletedKeys = new ArrayList<>();
        if (!getObservers().isEmpty()) {
            // The keys must be read before the delete, as the rows are gone afterwards.
            QueryResult result = query(new String[]{colsName[key]}, filter, null, null, null, null, null, null, null, false);
            try {
                while (result.hasMoreElements()) {
                    deletedKeys.add(result.nextElement().getKey());
                }
            } finally {
                result.close();
            }
        }
        List<String> args = new ArrayList<>();
        int count;
        try {
            // The same where clause the query used, so both match the same rows; a null filter
            // deletes every row.
            count = db().delete(name, where(filter, args), args.toArray(new String[0]));
        } catch (SQLException e) {
            throw new IOException("Cannot delete from table " + name, e);
        }
        for (Object deletedKey : deletedKeys) {
            notifyDeleted(deletedKey);
        }
        return count;
    }

    @Override
    public void reset() throws IOException {
        try {
            db().delete(name, null, null);
        } catch (SQLException e) {
            throw new IOException("Cannot reset table " + name, e);
        }
        notifyReset();
    }

    @Override
    public int getSize() throws IOException {
        try {
            return (int) DatabaseUtils.queryNumEntries(db(), name);
        } catch (SQLException e) {
            throw new IOException("Cannot count rows of table " + name, e);
        }
    }

    @Override
    public void bulkOperations(Vector<BulkOperation> operations) throws IOException, BulkOperationException {
        SQLiteDatabase database = db();
        database.beginTransaction();
        try {
            for (BulkOperation operation : operations) {
                // Types are 0 insert, 1 update with the size check, 2 delete; any other aborts the
                // run.
                switch (operation.getType()) {
                    case 0:
                        doInsert(operation.getTuple());
                        break;
                    case 1:
                        doUpdate(operation.getTuple(), true);
                        break;
                    case 2:
                        doDelete(operation.getDeleteKey());
                        break;
                    default:
                        throw new BulkOperationException("Unknown bulk operation type " + operation.getType(), null);
                }
            }
            // Reached only if every operation succeeded; otherwise endTransaction in the finally
            // discards all of them, and observers hear nothing.
            database.setTransactionSuccessful();
        } catch (SQLException | IOException e) {
            throw new BulkOperationException("Bulk operations failed on table " + name, e);
        } finally {
            database.endTransaction();
        }
        // Observers are told of the whole list at once, and only after the transaction has ended
        // successfully.
        notifyOperationsPerformed(operations);
    }

    @Override
    public void beginTransaction() throws IOException {
        // Each begin must be matched by one endTransaction; without setTransactionSuccessful
        // before it, the changes are rolled back.
        db().beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() throws IOException {
        db().setTransactionSuccessful();
    }

    @Override
    public void endTransaction() throws IOException {
        db().endTransaction();
    }

    /**
     * A column the table was already created with (a declared one, on a new install) is kept as it
     * is.
     */
    @Override
    public void addColumn(String colName, String type, String defaultValue) throws IOException {
        int colType = "long".equals(type) ? TYPE_LONG : TYPE_STRING;
        try {
            if (!hasColumn(colName)) {
                // The default is quoted as a string literal, so defaultValue 0 gives DEFAULT '0'.
                db().execSQL("ALTER TABLE " + name + " ADD COLUMN " + colName + " " + sqlType(colType)
                        + " DEFAULT " + DatabaseUtils.sqlEscapeString(defaultValue));
            }
        } catch (SQLException e) {
            throw new IOException("Cannot add column " + colName + " to table " + name, e);
        }
        // The in-memory column lists grow even when the database already had the column, so
        // queries and tuples can map it; a column already declared keeps its position and type.
        if (!Arrays.asList(colsName).contains(colName)) {
            colsName = Arrays.copyOf(colsName, colsName.length + 1);
            colsName[colsName.length - 1] = colName;
            colsType = Arrays.copyOf(colsType, colsType.length + 1);
            colsType[colsType.length - 1] = colType;
        }
    }

    private boolean hasColumn(String colName) throws IOException {
        try (Cursor columns = db().rawQuery("PRAGMA table_info(" + name + ")", null)) {
            int nameIndex = columns.getColumnIndexOrThrow("name");
            while (columns.moveToNext()) {
                if (colName.equals(columns.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        }
    }
}
