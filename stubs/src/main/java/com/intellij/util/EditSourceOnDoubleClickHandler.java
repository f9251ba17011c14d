// Stand-in for the IntelliJ Platform's EditSourceOnDoubleClickHandler: a double click on a tree node opens its source.
package com.intellij.util;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class EditSourceOnDoubleClickHandler {
    private EditSourceOnDoubleClickHandler() {
    }

    public static void install(@NotNull JTree tree) {
        install(tree, null);
    }

    public static void install(@NotNull JTree tree, @Nullable Runnable whenPerformed) {
        new TreeMouseListener(tree, whenPerformed).installOn(tree);
    }

    public static class TreeMouseListener extends MouseAdapter {
        private final JTree tree;
        private final Runnable whenPerformed;

        public TreeMouseListener(@NotNull JTree tree) {
            this(tree, null);
        }

        public TreeMouseListener(@NotNull JTree tree, @Nullable Runnable whenPerformed) {
            this.tree = tree;
            this.whenPerformed = whenPerformed;
        }

        public void installOn(@NotNull JTree tree) {
            tree.addMouseListener(this);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e)) return;
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            // This stub navigates from any double-clicked node, branches included, and never
            // consumes the event, while the platform handler leaves a double click that toggles a
            // branch to the tree.
            if (path == null) return;
            processDoubleClick(e, DataManager.getInstance().getDataContext(tree), path);
        }

        protected void processDoubleClick(@NotNull MouseEvent e, @NotNull DataContext dataContext, @NotNull TreePath treePath) {
            Navigatable[] navigatables = CommonDataKeys.NAVIGATABLE_ARRAY.getData(dataContext);
            OpenSourceUtil.navigate(true, navigatables);
            if (whenPerformed != null) whenPerformed.run();
        }
    }
}
