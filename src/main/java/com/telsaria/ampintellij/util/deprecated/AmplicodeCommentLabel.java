/*
 * Builds hint labels for forms, drawn in the context-help colour with a font one point smaller
 * than the label default. They can optionally wrap their lines as HTML.
 */
package com.telsaria.ampintellij.util.deprecated;

import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.UIUtil;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/**
 * A comment under a field of a form: smaller text in the muted colour of hints.
 */
public class AmplicodeCommentLabel extends JBLabel {
    public AmplicodeCommentLabel(@NotNull String text) {
        this(text, false);
    }

    /** With [multiline], the text wraps at the label's width. */
    public AmplicodeCommentLabel(@NotNull String text, boolean multiline) {
        // In multiline mode each newline becomes <br> inside an html wrapper, since a plain Swing
        // label draws its text on a single line.
        super(multiline ? "<html>" + text.replace("\n", "<br>") + "</html>" : text);
        setForeground(UIUtil.getContextHelpForeground());
        // deriveFont with a float changes only the size and keeps the family and style, so a
        // 13-point font becomes 12.
        setFont(getFont().deriveFont(getFont().getSize2D() - 1f));
    }

    public static @NotNull JComponent createCommentComponent(@NotNull String text, boolean multiline) {
        return new AmplicodeCommentLabel(text, multiline);
    }
}
