// Stand-in for the IntelliJ Platform's AbstractPsiBasedNode: a project view node over a PSI element.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

public abstract class AbstractPsiBasedNode<Value> extends ProjectViewNode<Value> {
    protected AbstractPsiBasedNode(Project project, @NotNull Value value, ViewSettings viewSettings) {
        super(project, value, viewSettings);
    }

    protected abstract @Nullable PsiElement extractPsiFromValue();

    protected abstract Collection<AbstractTreeNode<?>> getChildrenImpl();

    protected abstract void updateImpl(@NotNull PresentationData data);

    @Override
    public final @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
        PsiElement psi = extractPsiFromValue();
        if (psi == null || !psi.isValid()) return Collections.emptyList();
        Collection<AbstractTreeNode<?>> children = getChildrenImpl();
        if (children == null) return Collections.emptyList();
        for (AbstractTreeNode<?> child : children) child.setParent(this);
        return children;
    }

    @Override
    protected void update(@NotNull PresentationData data) {
        PsiElement psi = extractPsiFromValue();
        if (psi == null || !psi.isValid()) {
            setValue(null);
            return;
        }
        data.setIcon(psi.getIcon(0));
        updateImpl(data);
    }

    public boolean isValid() {
        PsiElement psi = extractPsiFromValue();
        return psi != null && psi.isValid();
    }

    @Override
    public @Nullable VirtualFile getVirtualFile() {
        PsiElement psi = extractPsiFromValue();
        if (psi instanceof PsiFileSystemItem item) return item.getVirtualFile();
        PsiFile file = psi == null ? null : psi.getContainingFile();
        return file == null ? null : file.getVirtualFile();
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
        VirtualFile own = getVirtualFile();
        if (own == null) return false;
        if (extractPsiFromValue() instanceof PsiDirectory) {
            for (VirtualFile f = file; f != null; f = f.getParent()) if (f.equals(own)) return true;
            return false;
        }
        return own.equals(file);
    }

    @Override
    public void navigate(boolean requestFocus) {
        navigate(requestFocus, false);
    }

    public void navigate(boolean requestFocus, boolean preserveState) {
        if (extractPsiFromValue() instanceof Navigatable navigatable) navigatable.navigate(requestFocus);
    }

    @Override
    public boolean canNavigate() {
        return extractPsiFromValue() instanceof Navigatable navigatable && navigatable.canNavigate();
    }

    @Override
    public boolean canNavigateToSource() {
        return extractPsiFromValue() instanceof Navigatable navigatable && navigatable.canNavigateToSource();
    }
}
