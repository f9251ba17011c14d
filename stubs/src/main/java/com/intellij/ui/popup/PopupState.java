// Stand-in for the IntelliJ Platform's PopupState: remembers whether the popup a component opened was just closed.
package com.intellij.ui.popup;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import org.jetbrains.annotations.NotNull;

public class PopupState<Popup> {
    private static final long RECENT_MS = 250;
    private Popup myPopup;
    private long myHiddenAt;

    public static @NotNull PopupState<JBPopup> forPopup() { return new PopupState<>(); }

    public boolean isShowing() { return myPopup instanceof JBPopup p && !p.isDisposed(); }

    public boolean isRecentlyHidden() { return myHiddenAt != 0 && System.currentTimeMillis() - myHiddenAt < RECENT_MS; }

    public void prepareToShow(@NotNull Popup popup) {
        myPopup = popup;
        myHiddenAt = 0;
        if (popup instanceof JBPopup p) {
            p.addListener(new JBPopupListener() {
                @Override
                public void onClosed(@NotNull LightweightWindowEvent event) {
                    if (myPopup == popup) {
                        myPopup = null;
                        myHiddenAt = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    public void hidePopup() {
        if (myPopup instanceof JBPopup p) p.cancel();
    }
}
