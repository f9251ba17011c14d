// Stand-in for the IntelliJ Platform's StructureView: a structure view's component.
package com.intellij.ide.structureView;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface StructureView extends Disposable {
    @NotNull JComponent getComponent();

    @NotNull StructureViewModel getTreeModel();
}
