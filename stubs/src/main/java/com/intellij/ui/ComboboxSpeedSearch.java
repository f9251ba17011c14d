// Stand-in for the IntelliJ Platform's ComboboxSpeedSearch: type-to-select among the items of a JComboBox.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import java.util.function.Function;

public class ComboboxSpeedSearch extends SpeedSearchBase<JComboBox<?>> {
    private final Function<Object, String> myConverter;

    @SuppressWarnings("unchecked")
    protected ComboboxSpeedSearch(@NotNull JComboBox<?> comboBox, @Nullable Function<?, String> converter) {
        super(comboBox);
        myConverter = converter == null ? String::valueOf : (Function<Object, String>) converter;
    }

    public static @NotNull ComboboxSpeedSearch installOn(@NotNull JComboBox<?> comboBox) {
        ComboboxSpeedSearch search = new ComboboxSpeedSearch(comboBox, null);
        search.setupListeners();
        return search;
    }

    public static <T> @NotNull ComboboxSpeedSearch installSpeedSearch(@NotNull JComboBox<T> comboBox, @NotNull Function<? super T, String> converter) {
        ComboboxSpeedSearch search = new ComboboxSpeedSearch(comboBox, converter);
        search.setupListeners();
        return search;
    }

    public static @NotNull ComboboxSpeedSearch installSpeedSearch(@NotNull JComboBox<?> comboBox) { return installOn(comboBox); }

    @Override protected int getElementCount() { return myComponent.getItemCount(); }

    @Override protected int getSelectedIndex() { return myComponent.getSelectedIndex(); }

    @Override
    protected String getElementText(int index) {
        Object item = myComponent.getItemAt(index);
        return item == null ? null : myConverter.apply(item);
    }

    @Override protected void selectElement(int index) { myComponent.setSelectedIndex(index); }
}
