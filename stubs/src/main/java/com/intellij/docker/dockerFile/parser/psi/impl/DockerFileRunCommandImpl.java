// Stand-in for the IntelliJ Platform's DockerFileRunCommandImpl: a RUN instruction over its syntax tree node.
package com.intellij.docker.dockerFile.parser.psi.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

public class DockerFileRunCommandImpl extends ASTWrapperPsiElement implements DockerFileRunCommand {
    public DockerFileRunCommandImpl(ASTNode node) { super(node); }
}
