// Stand-in for the IntelliJ Platform's editor gutter: the line numbers left of the text, when the settings show them.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorGutterComponentEx;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTextArea;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

final class EditorGutterComponentImpl extends EditorGutterComponentEx {
    private final Editor editor;
    private final JTextArea text;

    EditorGutterComponentImpl(@NotNull Editor editor, @NotNull JTextArea text) {
        this.editor = editor;
        this.text = text;
        setFont(text.getFont());
    }

    @Override
    public Dimension getPreferredSize() {
        if (!editor.getSettings().isLineNumbersShown()) return new Dimension(4, text.getPreferredSize().height);
        FontMetrics metrics = getFontMetrics(getFont());
        int digits = String.valueOf(Math.max(editor.getDocument().getLineCount(), 1)).length();
        return new Dimension(metrics.charWidth('0') * (digits + 2), text.getPreferredSize().height);
    }

    /**
     * Only a background and line numbers are drawn in this stub, unlike the IntelliJ Platform's
     * gutter, which also paints gutter icons, line markers and the folding outline.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (isPaintBackground()) {
            g.setColor(text.getBackground().darker());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (!editor.getSettings().isLineNumbersShown()) return;
        g.setColor(text.getForeground());
        FontMetrics metrics = g.getFontMetrics();
        int lineHeight = editor.getLineHeight();
        int lines = editor.getDocument().getLineCount();
        for (int line = 0; line < lines; line++) {
            String number = String.valueOf(line + 1);
            g.drawString(number, getWidth() - metrics.stringWidth(number) - metrics.charWidth('0'),
                    line * lineHeight + metrics.getAscent() + text.getInsets().top);
        }
    }
}
