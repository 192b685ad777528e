package com.gallavio.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly: an element no longer referenced elsewhere leaves the
 * set when it is garbage collected.
 */
public class WeakHashSet<E> extends AbstractSet<E> {

    private final Set<E> elements = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public boolean add(E element) {
        return elements.add(element);
    }

    @Override
    public boolean remove(Object element) {
        return elements.remove(element);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
