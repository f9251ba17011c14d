// Stand-in for the IntelliJ Platform's IdeView: the directories a view (project tree) has selected.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdeView {
    default void selectElement(@NotNull PsiElement element) {
    }

    PsiDirectory @NotNull [] getDirectories();

    @Nullable PsiDirectory getOrChooseDirectory();
}
