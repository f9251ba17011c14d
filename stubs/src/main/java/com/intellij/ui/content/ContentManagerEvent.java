// Stand-in for the IntelliJ Platform's ContentManagerEvent.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

/**
 * Lacks the platform event's consume(), so a listener can't veto a removal through it.
 */
public class ContentManagerEvent extends EventObject {
    public enum ContentOperation {
        add, remove, undefined
    }

    private final Content content;
    private final int index;
    private final ContentOperation operation;

    public ContentManagerEvent(@NotNull Object source, @NotNull Content content, int index, @NotNull ContentOperation operation) {
        super(source);
        this.content = content;
        this.index = index;
        this.operation = operation;
    }

    public ContentManagerEvent(@NotNull Object source, @NotNull Content content, int index) {
        this(source, content, index, ContentOperation.undefined);
    }

    public @NotNull Content getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }

    public @NotNull ContentOperation getOperation() {
        return operation;
    }
}
