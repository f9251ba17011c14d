// Stand-in for the IntelliJ Platform's ProjectAbstractTreeStructureBase: a project tree whose providers are the
// project's tree structure providers.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.util.treeView.AbstractTreeStructureBase;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class ProjectAbstractTreeStructureBase extends AbstractTreeStructureBase {
    protected ProjectAbstractTreeStructureBase(Project project) {
        super(project);
    }

    @Override
    public @Nullable List<TreeStructureProvider> getProviders() {
        return TreeStructureProvider.EP.getExtensionList();
    }
}
