// Stand-in for the IntelliJ Platform's DummyHolder: a file in memory that holds elements made from text or copied.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.FileElement;

public class DummyHolder extends PsiFileImpl {
    public DummyHolder(PsiManager manager, Language language, PsiElement context) {
        super(new LightFileViewProvider(manager, "Dummy", language, "", false));
        setContext(context);
    }

    @Override
    protected void buildTree(FileElement root, CharSequence text) {
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
