// Stand-in for the IntelliJ Platform's Presentation: text, description, icon, visibility and enablement of an action.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public final class Presentation extends UserDataHolderBase implements Cloneable {
    private String text;
    private String description;
    private Icon icon;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean performGroup;
    private boolean popupGroup;
    private boolean hideGroupIfEmpty;
    private Icon selectedIcon;
    private Icon hoveredIcon;
    private final java.util.Map<Object, Object> clientProperties = new java.util.concurrent.ConcurrentHashMap<>();

    public Presentation() {
    }

    public Presentation(@Nullable String text) {
        this.text = text;
    }

    public @Nullable String getText() {
        return text;
    }

    /**
     * The text is stored as given, so a mnemonic marker stays in it, while the platform's setText
     * parses one out.
     */
    public void setText(@Nullable String text) {
        this.text = text;
    }

    /**
     * Reads the supplier once here, while the platform keeps the supplier and asks it again each
     * time the text is read.
     */
    public void setText(@NotNull Supplier<String> text) {
        this.text = text.get();
    }

    /**
     * The flag is ignored here, while the platform strips a mnemonic marker from the text when the
     * flag is set.
     */
    public void setText(@Nullable String text, boolean mayContainMnemonic) {
        this.text = text;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public @Nullable Icon getIcon() {
        return icon;
    }

    public void setIcon(@Nullable Icon icon) {
        this.icon = icon;
    }

    public @Nullable Icon getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(@Nullable Icon selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public @Nullable Icon getHoveredIcon() {
        return hoveredIcon;
    }

    public void setHoveredIcon(@Nullable Icon hoveredIcon) {
        this.hoveredIcon = hoveredIcon;
    }

    public boolean isPopupGroup() {
        return popupGroup;
    }

    public void setPopupGroup(boolean popupGroup) {
        this.popupGroup = popupGroup;
    }

    public boolean isPerformGroup() {
        return performGroup;
    }

    public void setPerformGroup(boolean performGroup) {
        this.performGroup = performGroup;
    }

    public boolean isHideGroupIfEmpty() {
        return hideGroupIfEmpty;
    }

    public void setHideGroupIfEmpty(boolean hideGroupIfEmpty) {
        this.hideGroupIfEmpty = hideGroupIfEmpty;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getClientProperty(@NotNull com.intellij.openapi.util.Key<T> key) {
        return (T) clientProperties.get(key);
    }

    public <T> void putClientProperty(@NotNull com.intellij.openapi.util.Key<T> key, @Nullable T value) {
        if (value == null) clientProperties.remove(key);
        else clientProperties.put(key, value);
    }

    public @Nullable Object getClientProperty(@NotNull String key) {
        return clientProperties.get(key);
    }

    public void putClientProperty(@NotNull String key, @Nullable Object value) {
        if (value == null) clientProperties.remove(key);
        else clientProperties.put(key, value);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * No property-change listeners are told here, while the platform fires a change event from its
     * setters.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabledAndVisible(boolean enabled) {
        this.enabled = enabled;
        this.visible = enabled;
    }

    public boolean isEnabledAndVisible() {
        return enabled && visible;
    }

    public void copyFrom(@NotNull Presentation other) {
        text = other.text;
        description = other.description;
        icon = other.icon;
        visible = other.visible;
        enabled = other.enabled;
        selectedIcon = other.selectedIcon;
        hoveredIcon = other.hoveredIcon;
        performGroup = other.performGroup;
        popupGroup = other.popupGroup;
        hideGroupIfEmpty = other.hideGroupIfEmpty;
        clientProperties.putAll(other.clientProperties);
    }

    @Override
    public @NotNull Presentation clone() {
        Presentation copy = new Presentation();
        copy.copyFrom(this);
        return copy;
    }
}
