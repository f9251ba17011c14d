// Stand-in for the IntelliJ Platform's TreeSpeedSearch: type-to-select among the visible rows of a JTree.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.util.function.Function;

public class TreeSpeedSearch extends SpeedSearchBase<JTree> {
    private final Function<? super TreePath, String> myConverter;

    protected TreeSpeedSearch(@NotNull JTree tree, @Nullable Function<? super TreePath, String> converter) {
        super(tree);
        myConverter = converter == null ? path -> String.valueOf(path.getLastPathComponent()) : converter;
    }

    public static @NotNull TreeSpeedSearch installOn(@NotNull JTree tree) { return installOn(tree, false, null); }

    public static @NotNull TreeSpeedSearch installOn(@NotNull JTree tree, boolean canExpand) { return installOn(tree, canExpand, null); }

    public static @NotNull TreeSpeedSearch installOn(@NotNull JTree tree, boolean canExpand, @Nullable Function<? super TreePath, String> converter) {
        // canExpand is ignored, so only rows that are already visible are searched; the platform's
        // TreeSpeedSearch with canExpand set can also match collapsed nodes and expand them.
        TreeSpeedSearch search = new TreeSpeedSearch(tree, converter);
        search.setupListeners();
        return search;
    }

    @Override protected int getElementCount() { return myComponent.getRowCount(); }

    @Override protected int getSelectedIndex() { return myComponent.getLeadSelectionRow(); }

    @Override
    protected String getElementText(int index) {
        TreePath path = myComponent.getPathForRow(index);
        return path == null ? null : myConverter.apply(path);
    }

    @Override
    protected void selectElement(int index) {
        myComponent.setSelectionRow(index);
        myComponent.scrollRowToVisible(index);
    }
}
