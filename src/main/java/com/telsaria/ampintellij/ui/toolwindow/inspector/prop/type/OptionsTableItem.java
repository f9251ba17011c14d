/*
 * Describes how one table property lists its allowed values and how they are shown. getOptions
 * supplies the values, and calculatePresentationText turns each one into display text. The
 * renderer hooks and flags default to plain text, no custom renderer, and strict mode.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type;

import com.intellij.ui.SimpleColoredComponent;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OptionsTableItem<T> {
    /**
     * Builds a map from each option to its display text, in the order the set iterates. Because
     * the source is a set, no key is written twice.
     */
    @SuppressWarnings("ConstantConditions")
    default Map<T, String> getOptionsToPresentation() {
        Map<T, String> result = new LinkedHashMap<>();
        for (T t : getOptions()) {
            result.put(t, calculatePresentationText(t));
        }
        return result;
    }

    @Nullable
    default String calculatePresentationText(@Nullable T value) {
        if (value == null) {
            return "";
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else {
            return value.toString();
        }
    }

    LinkedHashSet<T> getOptions();

    /**
     * Returns null unless an implementation supplies a list renderer.
     */
    default ListCellRenderer<?> getRenderer() {
        return null;
    }

    /**
     * Null means the table's own renderer for options is used.
     */
    default @Nullable TableCellRenderer getCellRenderer() {
        return null;
    }

    default boolean isCustomizeProcessTableRender() {
        return false;
    }

    /**
     * By default the value is appended as plain, unstyled text.
     */
    default void customizeCellRenderer(@NotNull SimpleColoredComponent coloredComponent, @NotNull String value) {
        coloredComponent.append(value);
    }

    default boolean isStrict() {
        return true;
    }
}
