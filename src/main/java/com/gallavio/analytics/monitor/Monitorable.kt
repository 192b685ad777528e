/*
 * Implementers report a session to the monitor through this single call.
 */
package com.gallavio.analytics.monitor

interface Monitorable {

    fun reportSessionToMonitor()
}
