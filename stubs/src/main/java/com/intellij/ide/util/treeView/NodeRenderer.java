// Stand-in for the IntelliJ Platform's NodeRenderer: draws a tree node's presentation (its icon, colored text or
// name, and location).
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class NodeRenderer extends ColoredTreeCellRenderer {
    @Override
    public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                      int row, boolean hasFocus) {
        Object node = value instanceof DefaultMutableTreeNode treeNode ? treeNode.getUserObject() : value;
        if (node instanceof PresentableNodeDescriptor<?> descriptor) {
            PresentationData presentation = descriptor.getPresentation();
            setIcon(presentation.getIcon(expanded));
            if (!presentation.getColoredText().isEmpty()) {
                for (PresentableNodeDescriptor.ColoredFragment fragment : presentation.getColoredText()) {
                    append(fragment.getText(), fragment.getAttributes());
                }
            } else {
                // This stub always uses the regular style; the platform styles the presentable
                // text by the presentation's own attributes and forced foreground.
                append(String.valueOf(presentation.getPresentableText() != null ? presentation.getPresentableText() : node),
                        SimpleTextAttributes.REGULAR_ATTRIBUTES);
            }
            if (presentation.getLocationString() != null && !presentation.getLocationString().isEmpty()) {
                append(" " + presentation.getLocationString(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
            }
            setToolTipText(presentation.getTooltip());
        } else if (node instanceof NodeDescriptor<?> descriptor) {
            setIcon(descriptor.getIcon());
            append(String.valueOf(descriptor), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        } else if (node != null) {
            append(node.toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        }
    }
}
