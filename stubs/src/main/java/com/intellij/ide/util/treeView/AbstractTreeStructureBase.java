// Stand-in for the IntelliJ Platform's AbstractTreeStructureBase: a tree of AbstractTreeNodes whose children pass
// through the tree structure providers.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractTreeStructureBase extends AbstractTreeStructure {
    protected final Project myProject;

    protected AbstractTreeStructureBase(Project project) {
        myProject = project;
    }

    public abstract @Nullable List<TreeStructureProvider> getProviders();

    @Override
    public Object @NotNull [] getChildElements(@NotNull Object element) {
        AbstractTreeNode<?> node = (AbstractTreeNode<?>) element;
        Collection<AbstractTreeNode<?>> children = new ArrayList<>(node.getChildren());
        List<TreeStructureProvider> providers = getProviders();
        if (providers != null) {
            // Here the settings come from the tree structure itself; the platform takes them from
            // the parent node when it is a SettingsProvider, and otherwise uses the default.
            ViewSettings settings = this instanceof ViewSettings own ? own : ViewSettings.DEFAULT;
            for (TreeStructureProvider provider : providers) {
                if (provider != null) children = provider.modify(node, children, settings);
            }
        }
        for (AbstractTreeNode<?> child : children) child.setParent(node);
        return children.toArray();
    }

    @Override
    public @Nullable Object getParentElement(@NotNull Object element) {
        return element instanceof AbstractTreeNode<?> node ? node.getParent() : null;
    }

    @Override
    public @NotNull NodeDescriptor<?> createDescriptor(@NotNull Object element, @Nullable NodeDescriptor<?> parentDescriptor) {
        return (NodeDescriptor<?>) element;
    }

    @Override
    public boolean isAlwaysLeaf(@NotNull Object element) {
        return element instanceof AbstractTreeNode<?> node && node.isAlwaysLeaf();
    }
}
