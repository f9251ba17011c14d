/*
 * A palette group: a fixed name and a growing list of items kept in insertion order.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette;

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A named group of palette items, in the order they were added.
 */
public class Category {

    private final String name;
    private final List<Item> items = new ArrayList<>();

    public Category(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public List<Item> getItems() {
        // Returns the live list, so changes made through it change the category.
        return items;
    }

    public void addItem(@NotNull Item item) {
        // Appends without checking, so the same item may appear twice.
        items.add(item);
    }

    @Override
    public String toString() {
        // Any plain text rendering of the category shows its name.
        return name;
    }
}
