/*
 * Bundles a device identifier and a device name as strings.
 */
package com.gallavio.sapi.network

data class DeviceInfo(
    val deviceId: String,
    val deviceName: String
)
