// Stand-in for the IntelliJ Platform's ExtendableTextComponent: a text component with clickable icons inside.
package com.intellij.ui.components.fields;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.event.InputEvent;
import java.util.List;

public interface ExtendableTextComponent {
    List<Extension> getExtensions();

    void setExtensions(Extension... extensions);

    void setExtensions(java.util.Collection<? extends Extension> extensions);

    void addExtension(@NotNull Extension extension);

    void removeExtension(@NotNull Extension extension);

    interface Extension {
        Icon getIcon(boolean hovered);

        default boolean isIconBeforeText() { return false; }

        default boolean isSelected() { return false; }

        default int getIconGap() { return 4; }

        default int getPreferredSpace() {
            Icon icon = getIcon(false);
            return icon == null ? 0 : icon.getIconWidth() + getIconGap();
        }

        default @Nullable String getTooltip() { return null; }

        default @Nullable Runnable getActionOnClick() { return null; }

        default @Nullable Runnable getActionOnClick(@NotNull InputEvent inputEvent) { return getActionOnClick(); }

        static Extension create(@NotNull Icon icon, String tooltip, @Nullable Runnable action) {
            return create(icon, icon, tooltip, action);
        }

        static Extension create(@NotNull Icon defaultIcon, @NotNull Icon hoveredIcon, String tooltip, @Nullable Runnable action) {
            return new Extension() {
                @Override public Icon getIcon(boolean hovered) { return hovered ? hoveredIcon : defaultIcon; }

                @Override public String getTooltip() { return tooltip; }

                @Override public Runnable getActionOnClick() { return action; }
            };
        }
    }
}
