/*
 * Callback contract with a single argument-free method invoked on a click.
 */
package com.gallavio.search

interface OnClickListener {
    fun onClick()
}
