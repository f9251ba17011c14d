// Stand-in for the IntelliJ Platform's DockerFileRunCommand: a RUN instruction of a Dockerfile.
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

public interface DockerFileRunCommand extends PsiElement {
}
