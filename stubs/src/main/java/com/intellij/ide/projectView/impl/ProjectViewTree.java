// Stand-in for the IntelliJ Platform's ProjectViewTree: the Swing tree of a project view pane; its data is the
// pane's.
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.ui.treeStructure.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.tree.TreeModel;

public class ProjectViewTree extends Tree implements UiDataProvider {
    private AbstractProjectViewPane pane;

    public ProjectViewTree(@Nullable TreeModel model) {
        super(model);
        setCellRenderer(new ProjectViewRenderer());
    }

    void setPane(@NotNull AbstractProjectViewPane pane) {
        this.pane = pane;
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
        if (pane != null) pane.uiDataSnapshot(sink);
    }
}
