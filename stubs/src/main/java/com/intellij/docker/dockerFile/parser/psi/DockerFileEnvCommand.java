// Stand-in for the IntelliJ Platform's DockerFileEnvCommand: an ENV instruction of a Dockerfile.
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface DockerFileEnvCommand extends PsiElement {
    @NotNull List<DockerFileEnvRegularDeclaration> getEnvRegularDeclarationList();
}
