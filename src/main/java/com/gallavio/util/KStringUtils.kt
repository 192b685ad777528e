package com.gallavio.util

import java.security.MessageDigest

/**
 * The SHA-256 digest of the UTF-8 bytes of the text, as lowercase hex.
 */
fun sha256(text: String): String = digest("SHA-256", text)

/**
 * The MD5 digest of the UTF-8 bytes of the text, as lowercase hex.
 */
fun md5(text: String): String = digest("MD5", text)

private fun digest(algorithm: String, text: String): String =
    MessageDigest.getInstance(algorithm)
        .digest(text.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

fun megabytesToBytes(megabytes: Int): Long = megabytes * 1024L * 1024L
