// Stand-in for the IntelliJ Platform's CheckboxTree: a check box tree with the usual check policy.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

public class CheckboxTree extends CheckboxTreeBase {
    public CheckboxTree(CheckboxTreeCellRenderer cellRenderer, @Nullable CheckedTreeNode root) { super(cellRenderer, root); }

    public CheckboxTree(CheckboxTreeCellRenderer cellRenderer, @Nullable CheckedTreeNode root, @Nullable CheckPolicy checkPolicy) {
        super(cellRenderer, root, checkPolicy);
    }

    public static class CheckboxTreeCellRenderer extends CheckboxTreeBase.CheckboxTreeCellRenderer {
        public CheckboxTreeCellRenderer() { super(); }

        public CheckboxTreeCellRenderer(boolean opaque) { super(opaque); }

        public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) { super(opaque, usePartialStatusForParentNodes); }
    }
}
