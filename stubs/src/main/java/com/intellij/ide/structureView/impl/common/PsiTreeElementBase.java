// Stand-in for the IntelliJ Platform's PsiTreeElementBase: a structure view node over a PSI element.
package com.intellij.ide.structureView.impl.common;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;

public abstract class PsiTreeElementBase<T extends PsiElement> implements StructureViewTreeElement, ItemPresentation {
    private final T element;

    protected PsiTreeElementBase(T element) {
        this.element = element;
    }

    public final @Nullable T getElement() {
        return element != null && element.isValid() ? element : null;
    }

    @Override
    public Object getValue() {
        return getElement();
    }

    /** What this node is matched by when the tree is rebuilt. */
    public Object getKey() {
        return element;
    }

    public abstract @NotNull Collection<StructureViewTreeElement> getChildrenBase();

    @Override
    public StructureViewTreeElement @NotNull [] getChildren() {
        // Children come only from getChildrenBase here, while the platform also adds those of
        // registered structure view extensions.
        return getElement() == null ? EMPTY_ARRAY : getChildrenBase().toArray(EMPTY_ARRAY);
    }

    @Override
    public @NotNull ItemPresentation getPresentation() {
        return this;
    }

    @Override
    public @Nullable String getPresentableText() {
        return element instanceof PsiNamedElement named ? named.getName() : null;
    }

    @Override
    public @Nullable String getLocationString() {
        return null;
    }

    public boolean isSearchInLocationString() {
        return false;
    }

    @Override
    public @Nullable Icon getIcon(boolean open) {
        T value = getElement();
        return value == null ? null : value.getIcon(0);
    }

    @Override
    public void navigate(boolean requestFocus) {
        if (getElement() instanceof Navigatable navigatable) navigatable.navigate(requestFocus);
    }

    @Override
    public boolean canNavigate() {
        return getElement() instanceof Navigatable navigatable && navigatable.canNavigate();
    }

    @Override
    public boolean canNavigateToSource() {
        return getElement() instanceof Navigatable navigatable && navigatable.canNavigateToSource();
    }

    @Override
    public String toString() {
        String text = getPresentableText();
        return text != null ? text : String.valueOf(element);
    }
}
