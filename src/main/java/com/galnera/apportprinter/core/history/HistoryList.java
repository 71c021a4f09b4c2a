/*
 * An ArrayList capped at maxCapacity: after add(int, T) or addAll, the oldest entries at index 0
 * are removed until the size fits.
 */
package com.galnera.apportprinter.core.history;

import java.util.ArrayList;
import java.util.Collection;

public class HistoryList<T> extends ArrayList<T> {

    private int maxCapacity;

    public HistoryList(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
        removeItemsOverMax();
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        super.addAll(c);
        removeItemsOverMax();
        // Returns true even when c is empty, where ArrayList would report no change.
        return true;
    }

    private void removeItemsOverMax() {
        while (size() > maxCapacity) {
            remove(0);
        }
    }
}
