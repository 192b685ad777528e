package com.gallavio.transfer

import com.gallavio.util.Progress

/**
 * One step of a running transfer; progress is set only on PROGRESS events.
 */
data class TransferEvent<T>(
        val eventType: Type,
        val itemInfo: T,
        val progress: Progress?
) {
    enum class Type {
        START,
        PROGRESS,
        END
    }
}
