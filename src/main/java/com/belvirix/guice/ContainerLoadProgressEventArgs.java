package com.belvirix.guice;

/**
 * Progress of a container load: the current item against the total number of items
 *
 */
public class ContainerLoadProgressEventArgs {

    private final int currentItem;
    private final int totalItems;

    public ContainerLoadProgressEventArgs(int currentItem, int totalItems) {
        this.currentItem = currentItem;
        this.totalItems = totalItems;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int getTotalItems() {
        return totalItems;
    }
}
