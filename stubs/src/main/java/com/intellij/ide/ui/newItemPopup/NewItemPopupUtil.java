// Stand-in for the IntelliJ Platform's NewItemPopupUtil: the popup that asks for the name of a new item.
package com.intellij.ide.ui.newItemPopup;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.popup.AbstractPopup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public final class NewItemPopupUtil {
    private NewItemPopupUtil() { }

    public static @NotNull JBPopup createNewItemPopup(@NotNull String title, @NotNull JComponent content, @Nullable JComponent preferableFocusComponent) {
        AbstractPopup popup = new AbstractPopup(content, preferableFocusComponent, title);
        popup.setRequestFocus(true);
        return popup;
    }
}
