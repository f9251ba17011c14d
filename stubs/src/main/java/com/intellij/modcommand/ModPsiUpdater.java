// Stand-in for the IntelliJ Platform's ModPsiUpdater: gives a mod-command action the PSI it may change (here the PSI itself).
package com.intellij.modcommand;

import com.intellij.psi.PsiElement;

public interface ModPsiUpdater {
    <E extends PsiElement> E getWritable(E element);

    void moveCaretTo(int offset);
}
