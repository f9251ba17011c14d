// Stand-in for the IntelliJ Platform's DockerFileVisitor: visits a Dockerfile's instructions.
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public class DockerFileVisitor extends PsiElementVisitor {
    @Override
    public void visitElement(PsiElement element) {
        if (element instanceof DockerFileRunCommand run) visitRunCommand(run);
        else if (element instanceof DockerFileEnvCommand env) visitEnvCommand(env);
    }

    public void visitRunCommand(@NotNull DockerFileRunCommand runCommand) {}

    public void visitEnvCommand(@NotNull DockerFileEnvCommand envCommand) {}
}
