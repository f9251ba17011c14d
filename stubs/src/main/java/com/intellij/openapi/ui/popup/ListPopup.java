// Stand-in for the IntelliJ Platform's ListPopup: a popup showing the values of a ListPopupStep.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public interface ListPopup extends JBPopup {
    @NotNull ListPopupStep getListStep();

    void handleSelect(boolean handleFinalChoices);

    void setHandleAutoSelectionBeforeShow(boolean autoHandle);

    void setAdText(String text);

    void setAdText(String text, int alignment);

    void addListSelectionListener(javax.swing.event.ListSelectionListener listener);
}
