package com.gallavio.label.model;

/**
 * A point of a picture, its coordinates in percent of the picture's width (x) and height (y).
 */
public class Point {

    private final double x;

    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
