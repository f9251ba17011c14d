// Stand-in for the IntelliJ Platform's SpringGutterDiagramActionProvider: adds actions to the Spring bean gutter marks.
package com.intellij.spring.diagram;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public interface SpringGutterDiagramActionProvider {
    @NotNull Set<AnAction> getOpenDiagramActions(@NotNull PsiElement element);
}
