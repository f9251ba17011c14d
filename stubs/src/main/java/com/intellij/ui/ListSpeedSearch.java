// Stand-in for the IntelliJ Platform's ListSpeedSearch: type-to-select in a JList.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JList;
import java.util.function.Function;

public class ListSpeedSearch<T> extends SpeedSearchBase<JList<T>> {
    private final Function<? super T, String> myConverter;

    protected ListSpeedSearch(@NotNull JList<T> list, @Nullable Function<? super T, String> converter) {
        super(list);
        myConverter = converter == null ? String::valueOf : converter;
    }

    public static <T> @NotNull ListSpeedSearch<T> installOn(@NotNull JList<T> list) { return installOn(list, null); }

    public static <T> @NotNull ListSpeedSearch<T> installOn(@NotNull JList<T> list, @Nullable Function<? super T, String> converter) {
        ListSpeedSearch<T> search = new ListSpeedSearch<>(list, converter);
        search.setupListeners();
        return search;
    }

    @Override protected int getElementCount() { return myComponent.getModel().getSize(); }

    @Override protected int getSelectedIndex() { return myComponent.getSelectedIndex(); }

    @Override protected String getElementText(int index) { return myConverter.apply(myComponent.getModel().getElementAt(index)); }

    @Override
    protected void selectElement(int index) {
        myComponent.setSelectedIndex(index);
        myComponent.ensureIndexIsVisible(index);
    }
}
