// Stand-in for the IntelliJ Platform's JBSplitter: a Splitter that may remember its proportion under a key.
package com.intellij.ui;

import com.intellij.openapi.ui.Splitter;

public class JBSplitter extends Splitter {
    private String mySplitterProportionKey;

    public JBSplitter() { super(); }

    public JBSplitter(boolean vertical) { super(vertical); }

    public JBSplitter(float proportion) { super(false, proportion); }

    public JBSplitter(boolean vertical, float proportion) { super(vertical, proportion); }

    public JBSplitter(boolean vertical, float proportion, float minProp, float maxProp) { super(vertical, proportion, minProp, maxProp); }

    /**
     * The key is only stored here, unlike the IntelliJ Platform, which saves and restores the
     * proportion under it.
     */
    public JBSplitter(boolean vertical, String proportionKey, float defaultProportion) {
        super(vertical, defaultProportion);
        mySplitterProportionKey = proportionKey;
    }

    public JBSplitter(String proportionKey, float defaultProportion) { this(false, proportionKey, defaultProportion); }

    public String getSplitterProportionKey() { return mySplitterProportionKey; }

    public void setSplitterProportionKey(String key) { mySplitterProportionKey = key; }
}
