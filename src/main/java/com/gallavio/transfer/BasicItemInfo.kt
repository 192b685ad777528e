/*
 * Marker type with no members that bounds the item types the factories accept.
 */
package com.gallavio.transfer

interface BasicItemInfo
