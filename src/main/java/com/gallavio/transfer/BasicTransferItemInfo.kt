/*
 * Marker type with no members; TransferItemInfo implements it and factories produce it.
 */
package com.gallavio.transfer

interface BasicTransferItemInfo
