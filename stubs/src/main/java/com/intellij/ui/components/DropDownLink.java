// Stand-in for the IntelliJ Platform's DropDownLink: a link that opens a popup (or a list of choices) under itself.
package com.intellij.ui.components;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class DropDownLink<T> extends ActionLink {
    private T mySelectedItem;
    protected final com.intellij.ui.popup.PopupState<JBPopup> popupState = com.intellij.ui.popup.PopupState.forPopup();

    public DropDownLink(@NotNull T item, @NotNull Function<? super DropDownLink<T>, ? extends JBPopup> popupBuilder) {
        super(String.valueOf(item));
        mySelectedItem = item;
        addActionListener(e -> {
            if (popupState.isRecentlyHidden()) return;
            JBPopup popup = popupBuilder.apply(this);
            popupState.prepareToShow(popup);
            popup.show(new com.intellij.ui.awt.RelativePoint(this, popupPoint()));
        });
    }

    public DropDownLink(@NotNull T item, @NotNull List<? extends T> items, @NotNull Consumer<? super T> chooseListener) {
        super(String.valueOf(item));
        mySelectedItem = item;
        addActionListener(e -> JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<T>(null, items) {
            @Override
            public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
                return doFinalStep(() -> {
                    mySelectedItem = selectedValue;
                    chooseListener.accept(selectedValue);
                });
            }
        }).showUnderneathOf(this));
    }

    protected @NotNull java.awt.Point popupPoint() { return new java.awt.Point(0, getHeight()); }

    public T getSelectedItem() { return mySelectedItem; }

    public void setSelectedItem(T item) {
        mySelectedItem = item;
        setText(String.valueOf(item));
    }
}
