// Stand-in for the IntelliJ Platform's HintManager: short messages shown in an editor (as a tooltip of its component).
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

import javax.swing.JComponent;

public class HintManager {
    public static final short ABOVE = 1;
    public static final short UNDER = 2;
    private static final HintManager INSTANCE = new HintManager();
    private volatile String lastHint;

    public static HintManager getInstance() {
        return INSTANCE;
    }

    public String getLastHint() {
        return lastHint;
    }

    /**
     * No popup here: the text is only kept and set as the tooltip, and any position is ignored.
     */
    private void show(Editor editor, String text) {
        lastHint = text;
        JComponent component = editor == null ? null : editor.getContentComponent();
        if (component != null) component.setToolTipText(text);
    }

    public void showErrorHint(Editor editor, String text) {
        show(editor, text);
    }

    public void showErrorHint(Editor editor, String text, short position) {
        show(editor, text);
    }

    public void showInformationHint(Editor editor, String text) {
        show(editor, text);
    }

    public void showInformationHint(Editor editor, JComponent component) {
        show(editor, component instanceof javax.swing.JLabel ? ((javax.swing.JLabel) component).getText() : component.getToolTipText());
    }

    public void hideAllHints() {
        lastHint = null;
    }
}
