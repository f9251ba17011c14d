// Stand-in for the IntelliJ Platform's AutoPopupSupportingListener: keeps a popup open while a completion popup of
// its own shows (the stand-in has no completion popups, so there is nothing to keep).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.ui.popup.JBPopup;
import org.jetbrains.annotations.NotNull;

public final class AutoPopupSupportingListener {
    private AutoPopupSupportingListener() {
    }

    public static void installOn(@NotNull JBPopup popup) {
    }
}
