/*
 * Checks whether a URL's host accepts a TCP connection, retrying up to five times one second apart
 * and emitting true on the first success or false if every attempt fails. isReachable drives the
 * polling, check opens and closes one socket per attempt, and getSocketAddress picks the port from
 * the URL.
 */
package com.gallavio.network

import com.gallavio.functional.Supplier
import com.gallavio.util.Log
import io.reactivex.Observable
import io.reactivex.Single
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.TimeUnit

class Reachability(private val socketFactory: Supplier<Socket> = Supplier { Socket() }) {

    private val connectionCheckMaxAttempts = 5L
    private val connectionCheckDelayMillis = 1000L
    private val connectionCheckTimeoutMillis = 3000

    // The first tick fires at once, so attempts run at 0, 1, 2, 3 and 4 seconds; first(false)
    // stops on the first true and yields false after five failures.
    fun isReachable(url: String): Single<Boolean> {
        return Observable.interval(0L, connectionCheckDelayMillis, TimeUnit.MILLISECONDS)
                .take(connectionCheckMaxAttempts)
                .flatMapSingle { Single.fromCallable { check(url) } }
                .filter { it }
                .first(false)
    }

    // Any exception from URL parsing or from a connect that takes over three seconds gives false;
    // the socket is closed on every path, and close errors are swallowed.
    @Suppress("LiftReturnOrAssignment")
    internal fun check(urlString: String): Boolean {
        val socket = socketFactory.get()
        try {
            val url = URL(urlString)
            val socketAddress = getSocketAddress(url)
            socket.connect(socketAddress, connectionCheckTimeoutMillis)
        } catch (e: Exception) {
            Log.error("Reachability", Supplier { "Url not reachable" }, e)
            return false
        } finally {
            try {
                socket.close()
            } catch (ignored: Exception) {
            }
        }
        return true
    }

    private fun getSocketAddress(url: URL): InetSocketAddress {
        val host = url.host
        val port = when {
            url.port > 0 -> url.port
            url.protocol.equals("https", true) -> 443
            else -> 80
        }
        return InetSocketAddress(host, port)
    }
}
