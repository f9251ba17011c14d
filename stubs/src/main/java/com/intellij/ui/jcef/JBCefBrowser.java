// Stand-in for the IntelliJ Platform's JBCefBrowser: no browser engine; the page's HTML is shown in a Swing HTML pane
// (no scripts run).
package com.intellij.ui.jcef;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class JBCefBrowser {
    private final JEditorPane pane = new JEditorPane("text/html", "");
    private final JScrollPane component = new JScrollPane(pane);

    public JBCefBrowser() {
        pane.setEditable(false);
    }

    public void loadHTML(@NotNull String html) {
        pane.setText(html);
        pane.setCaretPosition(0);
    }

    public @NotNull JComponent getComponent() {
        return component;
    }

    /** Releases the browser; with no engine here there is nothing to release. */
    public void dispose() {
    }
}
