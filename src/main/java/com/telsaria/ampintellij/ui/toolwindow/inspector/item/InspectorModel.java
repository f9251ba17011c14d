/*
 * Contract for what the inspector displays: a header presentation with title, optional description
 * and icon, an optional source element, and two flags that implementations may override.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.item;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the inspector shows: a titled model of a source element.
 */
public interface InspectorModel {

    /**
     * Default models never expire and always request an update.
     */
    default boolean isExpired() {
        return false;
    }

    default boolean isUpdateRequired() {
        return true;
    }

    @NotNull
    InfoPresentation getPresentation();

    /**
     * Null means no element, which drops the provider's plain actions from the inspector and
     * line-marker menus.
     */
    @Nullable
    default PsiElement getPsiElement() {
        return null;
    }

    /**
     * Immutable holder of the header data; the fields are set once in the constructor, and the
     * title is the only one declared non-null.
     */
    final class InfoPresentation {
        private final String title;
        private final String description;
        private final Icon icon;

        public InfoPresentation(@NotNull String title, @Nullable String description, @Nullable Icon icon) {
            this.title = title;
            this.description = description;
            this.icon = icon;
        }

        @NotNull
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getDescription() {
            return description;
        }

        @Nullable
        public Icon getIcon() {
            return icon;
        }
    }
}
