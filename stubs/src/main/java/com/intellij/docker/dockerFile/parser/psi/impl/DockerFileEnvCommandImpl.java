// Stand-in for the IntelliJ Platform's DockerFileEnvCommandImpl: an ENV instruction over its syntax tree node.
package com.intellij.docker.dockerFile.parser.psi.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvRegularDeclaration;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DockerFileEnvCommandImpl extends ASTWrapperPsiElement implements DockerFileEnvCommand {
    public DockerFileEnvCommandImpl(ASTNode node) { super(node); }

    @Override
    public @NotNull List<DockerFileEnvRegularDeclaration> getEnvRegularDeclarationList() {
        return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileEnvRegularDeclaration.class);
    }
}
