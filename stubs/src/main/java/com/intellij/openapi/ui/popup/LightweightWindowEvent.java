// Stand-in for the IntelliJ Platform's LightweightWindowEvent: a popup shown or closed, and whether with OK.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
    private final JBPopup popup;
    private final boolean ok;

    public LightweightWindowEvent(JBPopup popup) { this(popup, false); }

    public LightweightWindowEvent(JBPopup popup, boolean ok) {
        this.popup = popup;
        this.ok = ok;
    }

    public JBPopup asPopup() { return popup; }

    public boolean isOk() { return ok; }
}
