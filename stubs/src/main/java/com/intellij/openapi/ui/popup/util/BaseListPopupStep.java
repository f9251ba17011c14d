// Stand-in for the IntelliJ Platform's BaseListPopupStep: a list popup step over given values.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaseListPopupStep<T> extends BaseStep<T> implements ListPopupStep<T> {
    private String myTitle;
    private List<T> myValues;
    private List<? extends Icon> myIcons;
    private int myDefaultOptionIndex = -1;

    public BaseListPopupStep() { this(null, Collections.emptyList()); }

    @SafeVarargs
    public BaseListPopupStep(@Nullable String title, T... values) { this(title, Arrays.asList(values)); }

    public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values) { this(title, values, Collections.emptyList()); }

    public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values, @NotNull List<? extends Icon> icons) {
        init(title, values, icons);
    }

    public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values, @Nullable Icon icon) {
        this(title, values, Collections.nCopies(values.size(), icon));
    }

    protected final void init(@Nullable String title, @NotNull List<? extends T> values, @Nullable List<? extends Icon> icons) {
        myTitle = title;
        myValues = new ArrayList<>(values);
        myIcons = icons == null ? Collections.emptyList() : icons;
    }

    @Override public @Nullable String getTitle() { return myTitle; }

    @Override public @NotNull List<T> getValues() { return myValues; }

    @Override public @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice) { return FINAL_CHOICE; }

    @Override public Icon getIconFor(T value) {
        int index = myValues.indexOf(value);
        return index >= 0 && index < myIcons.size() ? myIcons.get(index) : null;
    }

    @Override public @NotNull String getTextFor(T value) { return String.valueOf(value); }

    @Override public @Nullable ListSeparator getSeparatorAbove(T value) { return null; }

    @Override public int getDefaultOptionIndex() { return myDefaultOptionIndex; }

    public void setDefaultOptionIndex(int index) { myDefaultOptionIndex = index; }

    @Override public void canceled() { }

    @Override public boolean hasSubstep(T selectedValue) { return false; }

    @Override public boolean isSelectable(T value) { return true; }
}
