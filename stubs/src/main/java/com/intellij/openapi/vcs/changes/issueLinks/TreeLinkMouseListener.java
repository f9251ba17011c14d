// Stand-in for the IntelliJ Platform's TreeLinkMouseListener: a click on a tagged fragment of a tree row runs the tag.
package com.intellij.openapi.vcs.changes.issueLinks;

import com.intellij.ui.ColoredTreeCellRenderer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class TreeLinkMouseListener extends MouseAdapter {
    private final ColoredTreeCellRenderer renderer;

    public TreeLinkMouseListener(@NotNull ColoredTreeCellRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Only click handling is installed here; the IntelliJ Platform also adds a motion listener,
     * which shows a hand cursor over tagged fragments.
     */
    public void installOn(@NotNull JComponent component) {
        component.addMouseListener(this);
    }

    protected boolean doCacheLastNode() {
        return true;
    }

    protected void handleTagClick(@Nullable Object tag, @NotNull MouseEvent event) {
        if (tag instanceof Runnable) ((Runnable) tag).run();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!(e.getSource() instanceof JTree) || !SwingUtilities.isLeftMouseButton(e)) return;
        JTree tree = (JTree) e.getSource();
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) return;
        int row = tree.getRowForPath(path);
        Rectangle bounds = tree.getPathBounds(path);
        if (bounds == null) return;
        renderer.getTreeCellRendererComponent(tree, path.getLastPathComponent(), tree.isRowSelected(row),
                tree.isExpanded(row), tree.getModel().isLeaf(path.getLastPathComponent()), row, false);
        Object tag = renderer.getFragmentTagAt(e.getX() - bounds.x);
        if (tag != null) handleTagClick(tag, e);
    }
}
