// Stand-in for the IntelliJ Platform's OnePixelSplitter: a JBSplitter with a thin divider.
package com.intellij.ui;

public class OnePixelSplitter extends JBSplitter {
    public OnePixelSplitter() { this(false); }

    public OnePixelSplitter(boolean vertical) { super(vertical); setDividerWidth(1); }

    public OnePixelSplitter(float proportion) { this(false, proportion); }

    public OnePixelSplitter(boolean vertical, float proportion) { super(vertical, proportion); setDividerWidth(1); }

    public OnePixelSplitter(boolean vertical, float proportion, float minProp, float maxProp) {
        super(vertical, proportion, minProp, maxProp);
        setDividerWidth(1);
    }

    public OnePixelSplitter(boolean vertical, String proportionKey, float defaultProportion) {
        super(vertical, proportionKey, defaultProportion);
        setDividerWidth(1);
    }

    public OnePixelSplitter(boolean vertical, String proportionKey, float minProp, float maxProp) {
        super(vertical, proportionKey, (minProp + maxProp) / 2);
        setDividerWidth(1);
    }

    public OnePixelSplitter(String proportionKey, float defaultProportion) { this(false, proportionKey, defaultProportion); }
}
