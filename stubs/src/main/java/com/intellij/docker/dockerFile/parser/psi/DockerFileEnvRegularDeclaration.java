// Stand-in for the IntelliJ Platform's DockerFileEnvRegularDeclaration: one NAME=value of an ENV instruction.
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileEnvRegularDeclaration extends PsiElement {
    @NotNull PsiElement getDeclaredName();

    @Nullable PsiElement getRegularValue();
}
