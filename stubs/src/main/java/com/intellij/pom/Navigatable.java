// Stand-in for the IntelliJ Platform's Navigatable: something the IDE can open or select.
package com.intellij.pom;

public interface Navigatable {
    Navigatable[] EMPTY_NAVIGATABLE_ARRAY = new Navigatable[0];

    default void navigate(boolean requestFocus) {
    }

    default boolean canNavigate() {
        return false;
    }

    default boolean canNavigateToSource() {
        return canNavigate();
    }
}
