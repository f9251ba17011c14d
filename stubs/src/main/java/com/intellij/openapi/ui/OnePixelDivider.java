// Stand-in for the IntelliJ Platform's OnePixelDivider: the colour of thin splitter dividers.
package com.intellij.openapi.ui;

import com.intellij.ui.JBColor;

import java.awt.Color;

public final class OnePixelDivider {
    public static final Color BACKGROUND = JBColor.border();

    private OnePixelDivider() { }
}
