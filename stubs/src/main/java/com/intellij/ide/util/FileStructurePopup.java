// Stand-in for the IntelliJ Platform's FileStructurePopup: the text a structure node is searched by.
package com.intellij.ide.util;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ItemPresentation;
import org.jetbrains.annotations.Nullable;

public final class FileStructurePopup {
    private FileStructurePopup() {
    }

    public static @Nullable String getSpeedSearchText(Object object) {
        ItemPresentation presentation = null;
        if (object instanceof TreeElement element) presentation = element.getPresentation();
        else if (object instanceof AbstractTreeNode<?> node) presentation = node.getPresentation();
        else if (object instanceof ItemPresentation item) presentation = item;
        if (presentation == null) return object == null ? null : object.toString();
        String text = presentation.getPresentableText();
        String location = presentation.getLocationString();
        return location == null || location.isEmpty() ? text : text + " " + location;
    }
}
