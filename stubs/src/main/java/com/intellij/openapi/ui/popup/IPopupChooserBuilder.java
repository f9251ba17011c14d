// Stand-in for the IntelliJ Platform's IPopupChooserBuilder: settings of a popup that lets the user pick from items.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.ListCellRenderer;
import java.awt.Dimension;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

public interface IPopupChooserBuilder<T> {
    IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer);

    @NotNull IPopupChooserBuilder<T> setItemChosenCallback(@NotNull Consumer<? super T> callback);

    @NotNull IPopupChooserBuilder<T> setItemsChosenCallback(@NotNull Consumer<? super Set<? extends T>> callback);

    @NotNull IPopupChooserBuilder<T> setItemSelectedCallback(@NotNull Consumer<? super T> callback);

    IPopupChooserBuilder<T> setSelectionMode(int selection);

    IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll);

    @NotNull IPopupChooserBuilder<T> setTitle(@Nullable String title);

    @NotNull IPopupChooserBuilder<T> setAdText(@Nullable String text);

    @NotNull IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus);

    @NotNull IPopupChooserBuilder<T> setModalContext(boolean modalContext);

    @NotNull IPopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled);

    @NotNull IPopupChooserBuilder<T> setCancelOnWindowDeactivation(boolean cancel);

    @NotNull IPopupChooserBuilder<T> setResizable(boolean resizable);

    @NotNull IPopupChooserBuilder<T> setMovable(boolean movable);

    @NotNull IPopupChooserBuilder<T> setMinSize(@Nullable Dimension minSize);

    @NotNull IPopupChooserBuilder<T> setDimensionServiceKey(@Nullable String key);

    @NotNull IPopupChooserBuilder<T> setCancelOnClickOutside(boolean cancel);

    @NotNull IPopupChooserBuilder<T> setCloseOnEnter(boolean close);

    @NotNull IPopupChooserBuilder<T> setNamerForFiltering(@Nullable Function<? super T, String> namer);

    @NotNull IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount);

    @NotNull IPopupChooserBuilder<T> addListener(@NotNull JBPopupListener listener);

    @NotNull IPopupChooserBuilder<T> setFont(java.awt.Font font);

    @NotNull IPopupChooserBuilder<T> withHintUpdateSupply();

    @NotNull JBPopup createPopup();
}
