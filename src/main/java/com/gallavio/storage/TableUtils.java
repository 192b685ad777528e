package com.gallavio.storage;

/**
 * Helpers over any Table.
 */
public class TableUtils {

    /**
     * The table's name, a line of column names, then one line per row. A failure ends the text
     * with its message instead of throwing.
     */
    public static String getContentAsString(Table table) {
        StringBuilder sb = new StringBuilder();
        QueryResult result = null;
        try {
            table.open();
            sb.append("Table ").append(table.getName()).append('\n');
            for (int i = 0; i < table.getArity(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(table.getColName(i));
            }
            result = table.query();
            while (result.hasMoreElements()) {
                sb.append('\n').append(result.nextElement());
            }
        } catch (Exception e) {
            sb.append("\nCannot read table: ").append(e);
        } finally {
            if (result != null) {
                result.close();
            }
            try {
                table.close();
            } catch (Exception e) {
                // Nothing to do
            }
        }
        return sb.toString();
    }
}
