// Stand-in for the IntelliJ Platform's TreeUIHelper: installs speed search on trees and lists.
package com.intellij.ui;

import com.intellij.util.containers.Convertor;
import org.jetbrains.annotations.NotNull;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreeUIHelper {
    private static final TreeUIHelper INSTANCE = new TreeUIHelper();

    public static @NotNull TreeUIHelper getInstance() { return INSTANCE; }

    public void installTreeSpeedSearch(@NotNull JTree tree) { TreeSpeedSearch.installOn(tree); }

    public void installTreeSpeedSearch(@NotNull JTree tree, @NotNull Convertor<? super TreePath, String> convertor, boolean canExpand) {
        TreeSpeedSearch.installOn(tree, canExpand, convertor::convert);
    }

    public void installListSpeedSearch(@NotNull JList<?> list) { ListSpeedSearch.installOn(list); }
}
