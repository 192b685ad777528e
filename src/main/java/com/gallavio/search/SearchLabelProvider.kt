/*
 * Queries the labels table for one random label of the given type, drawn from three listed origins
 * or from suggested "tagged" labels.
 */
package com.gallavio.search

import com.gallavio.client.source.Label
import com.gallavio.client.source.Labels
import com.gallavio.functional.Supplier
import com.gallavio.storage.QueryResult
import com.gallavio.util.Log

abstract class SearchLabelProvider(private val labels: Labels, private val type: String) {

    /**
     * Returns null when no row matches or on any exception, which is logged; the result is closed
     * in finally.
     */
    fun pickRandom(): Label? {
        var queryResult: QueryResult? = null
        // Builds "type=? AND (origin IN (?, ?, ?) OR (origin=? AND suggested=?))".
        val selection: StringBuilder = StringBuilder()
                .append("type").append("=?")
                .append(" AND (")
                    .append("origin").append(" IN (?, ?, ?)")
                    .append(" OR (")
                        .append("origin").append("=?")
                        .append(" AND ")
                        .append("suggested").append("=?")
                    .append(")")
                .append(")")
        // Bound in placeholder order: type, three origins, then "tagged" with suggested "1".
        val selArgs: Array<String> = arrayOf(type, "omh", "geolocalized", "face", "tagged", "1")
        return try {
            labels.table.open()
            // Ordering by RANDOM() with a limit of "1" reads at most one row.
            queryResult = labels.table.query(null, null, selection.toString(), selArgs, null, null, null, "RANDOM()", "1", false)
            if (queryResult != null && queryResult.hasMoreElements()) Labels.getLabel(queryResult.nextElement()) else null
        } catch (e: Exception) {
            Log.error(TAG_LOG, Supplier<String> { "Failed to pick random label" }, e)
            null
        } finally {
            queryResult?.close()
        }
    }

    private companion object {
        val TAG_LOG: String = SearchLabelProvider::class.java.simpleName
    }
}
