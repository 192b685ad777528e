package com.gallavio.security;

/**
 * Decrypts the hidden Montage key (MontagePlayer.initialize), its only use. By the owner's rule this
 * build carries no working decoder for hidden keys, so decrypt always refuses, and MontagePlayer
 * reports its "Invalid RT SDK key" error.
 */
public final class AES {

    private AES() {
    }

    public static byte[] decrypt(byte[] encrypted, byte[] key, byte[] iv) {
        throw new UnsupportedOperationException("hidden keys are not decrypted in this build");
    }
}
