// Stand-in for the IntelliJ Platform's FileElement: the root node of a file's syntax tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public class FileElement extends CompositeElement {
    private final Runnable onChange;

    public FileElement(IElementType type, PsiFile file, Runnable onChange) {
        super(type);
        this.onChange = onChange;
        setPsi(file);
    }

    void changed() {
        if (onChange != null) onChange.run();
    }
}
