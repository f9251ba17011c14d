// Stand-in for the IntelliJ Platform's RenameElementFix: renames an element, with its references, through the rename refactoring.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.RenameProcessor;

public class RenameElementFix {
    private final PsiNamedElement element;
    private final String newName;

    public RenameElementFix(PsiNamedElement element, String newName) {
        this.element = element;
        this.newName = newName;
    }

    public String getFamilyName() {
        return "Rename";
    }

    public void applyFix() {
        if (element.isValid()) new RenameProcessor(element.getProject(), element, newName, false, false).run();
    }
}
