// Stand-in for the IntelliJ Platform's BaseTreePopupStep: a tree popup step over a tree structure.
package com.intellij.openapi.ui.popup.util;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.TreePopupStep;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseTreePopupStep<T> extends BaseStep<T> implements TreePopupStep<T> {
    private final String myTitle;
    private final AbstractTreeStructure myStructure;
    private final Project myProject;

    public BaseTreePopupStep(Project project, String title, AbstractTreeStructure structure) {
        myProject = project;
        myTitle = title;
        myStructure = structure;
    }

    @Override public @NotNull AbstractTreeStructure getStructure() { return myStructure; }

    @Override public boolean isRootVisible() { return false; }

    @Override public @NotNull Project getProject() { return myProject; }

    @Override public boolean isSelectable(Object node, Object userData) { return true; }

    @Override public @NotNull String getTextFor(Object node) { return String.valueOf(node); }

    @Override public @Nullable String getTitle() { return myTitle; }

    @Override public @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice) { return FINAL_CHOICE; }

    @Override public boolean hasSubstep(T selectedValue) { return false; }

    @Override public void canceled() { }
}
