package com.gallavio.label.model;

/**
 * The region of a label's cover picture to show, from its upper left to its lower right point.
 */
public class Boundary {

    private Point upperleft;

    private Point lowerright;

    public Point getUpperleft() {
        return upperleft;
    }

    public Point getLowerright() {
        return lowerright;
    }
}
