/*
 * JBList whose preferred width grows by a margin the subclass gives.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette;

import com.intellij.ui.components.JBList;

import java.awt.Dimension;

/**
 * A list that is wider than its cells by a margin on the right.
 */
public abstract class ListWithMargin<T> extends JBList<T> {

    /**
     * The margin in pixels.
     */
    protected abstract int getRightMarginWidth();

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Example: a preferred width of 120 with a margin of 8 gives 128; the height stays as
        // computed.
        return new Dimension(size.width + getRightMarginWidth(), size.height);
    }
}
