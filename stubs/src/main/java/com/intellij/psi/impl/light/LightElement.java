// Stand-in for the IntelliJ Platform's LightElement: a PSI element made in memory, with no file text behind it.
package com.intellij.psi.impl.light;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiElementBase;

public abstract class LightElement extends PsiElementBase {
    protected final PsiManager myManager;
    private final Language language;

    protected LightElement(PsiManager manager, Language language) {
        this.myManager = manager;
        this.language = language;
    }

    @Override
    public PsiManager getManager() {
        return myManager;
    }

    @Override
    public Language getLanguage() {
        return language;
    }

    @Override
    public PsiElement getParent() {
        return null;
    }

    @Override
    public boolean isValid() {
        // Always true here; the platform's LightElement defers to its navigation element when that
        // is another element.
        return true;
    }

    @Override
    public boolean isPhysical() {
        return false;
    }
}
