/*
 * Holds two values of independent types, fixed at construction; either may be null, since the
 * constructor checks nothing.
 */
package com.gallavio.util;

/**
 * Two values held together.
 */
public class Pair<L, R> {

    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
