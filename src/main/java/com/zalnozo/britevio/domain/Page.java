/*
 * Wraps a mutable Integer list supporting add, index removal and swapping.
 */
package com.zalnozo.britevio.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Page {

    private List<Integer> items = new ArrayList<>();

    public void addItem(Integer value) {
        this.items.add(value);
    }

    /**
     * Because position is a primitive int, this calls List.remove(int index), not remove(Object).
     */
    public void deleteItem(int position) {
        this.items.remove(position);
    }

    public List<Integer> getItems() {
        return items;
    }

    /**
     * Returns the element that was at position. An out-of-range position throws before anything is
     * removed.
     */
    public Integer removeItem(int position) {
        Integer nodeRemoved = this.items.get(position);
        this.items.remove(position);
        return nodeRemoved;
    }
    /**
     * Keeps the caller's list itself, so later edits made through this Page change that list.
     */
    public void setItems(List<Integer> items) {
        this.items = items;
    }

    /**
     * Throws IndexOutOfBoundsException if either position is outside the list.
     */
    public void swapItems(int position1, int position2) {
        Collections.swap(items, position1, position2);
    }


}
