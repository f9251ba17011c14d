// Stand-in for the IntelliJ Platform's TreeClassChooser: a dialog to pick a class.
package com.intellij.ide.util;

import com.intellij.psi.PsiClass;
import org.jetbrains.annotations.Nullable;

public interface TreeClassChooser {
    @Nullable PsiClass getSelected();

    void select(PsiClass aClass);

    void showDialog();
}
