// Stand-in for the IntelliJ Platform's StructureViewModel: a structure view's tree and the element at the caret.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

public interface StructureViewModel {
    @NotNull StructureViewTreeElement getRoot();

    @Nullable Object getCurrentEditorElement();

    default boolean shouldEnterElement(Object element) {
        return false;
    }

    default @NotNull Collection<NodeProvider<?>> getNodeProviders() {
        return Collections.emptyList();
    }

    void dispose();

    interface ElementInfoProvider extends StructureViewModel {
        boolean isAlwaysShowsPlus(StructureViewTreeElement element);

        boolean isAlwaysLeaf(StructureViewTreeElement element);
    }
}
