// Stand-in for the IntelliJ Platform's message bus Topic.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Topic<L> {
    private final String displayName;
    private final Class<L> listenerClass;
    private final BroadcastDirection broadcastDirection;

    public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass) {
        this(displayName, listenerClass, BroadcastDirection.TO_CHILDREN);
    }

    public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass, @NotNull BroadcastDirection direction) {
        this.displayName = displayName;
        this.listenerClass = listenerClass;
        this.broadcastDirection = direction;
    }

    public Topic(@NotNull Class<L> listenerClass) {
        this(listenerClass.getSimpleName(), listenerClass);
    }

    public Topic(@NotNull Class<L> listenerClass, @NotNull BroadcastDirection direction) {
        this(listenerClass.getSimpleName(), listenerClass, direction);
    }

    public static <L> @NotNull Topic<L> create(@NotNull String displayName, @NotNull Class<L> listenerClass) {
        return new Topic<>(displayName, listenerClass);
    }

    public static <L> @NotNull Topic<L> create(@NotNull String displayName, @NotNull Class<L> listenerClass,
                                               @NotNull BroadcastDirection direction) {
        return new Topic<>(displayName, listenerClass, direction);
    }

    public @NotNull String getDisplayName() {
        return displayName;
    }

    public @NotNull Class<L> getListenerClass() {
        return listenerClass;
    }

    public @NotNull BroadcastDirection getBroadcastDirection() {
        return broadcastDirection;
    }

    @Override
    public String toString() {
        return displayName;
    }

    public enum BroadcastDirection {
        TO_CHILDREN, TO_DIRECT_CHILDREN, NONE, TO_PARENT
    }

    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.FIELD, ElementType.TYPE})
    public @interface AppLevel {
    }

    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.FIELD, ElementType.TYPE})
    public @interface ProjectLevel {
    }
}
