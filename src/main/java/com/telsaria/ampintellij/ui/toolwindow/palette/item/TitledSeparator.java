/*
 * Palette separator row built on the platform's titled separator.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette.item;

import com.intellij.util.ui.JBUI;

/**
 * The row of a separator in the palette's lists: its title followed by a line, not selectable.
 */
public class TitledSeparator extends com.intellij.ui.TitledSeparator {

    public TitledSeparator(String title) {
        super(title);
        // Two pixels above and below, four to the sides, scaled.
        setBorder(JBUI.Borders.empty(2, 4));
        setFocusable(false);
    }
}
