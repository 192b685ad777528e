package com.gallavio.client.controller;

/**
 * The parts of the hidden Montage key that MontagePlayer.initialize decrypts (Base64 cipher text,
 * key and IV). Nothing in the tree creates one, and this build holds no key.
 */
public class Hj128I {
    public String B52;
    public String H64;
    public String V32;
}
