/*
 * Holds a fixed array of two key names, is_logged and sync_date.
 */
package sync.prefs

object SyncKeys {
    val keys: Array<String> = arrayOf("is_logged", "sync_date")
}
