// Stand-in for the IntelliJ Platform's FoundItemDescriptor: a search result with its weight.
package com.intellij.ide.actions.searcheverywhere;

import org.jetbrains.annotations.NotNull;

public class FoundItemDescriptor<I> {
    private final I item;
    private final int weight;

    public FoundItemDescriptor(@NotNull I item, int weight) {
        this.item = item;
        this.weight = weight;
    }

    public @NotNull I getItem() {
        return item;
    }

    public int getWeight() {
        return weight;
    }
}
