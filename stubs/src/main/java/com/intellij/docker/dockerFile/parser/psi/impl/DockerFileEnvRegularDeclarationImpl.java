// Stand-in for the IntelliJ Platform's DockerFileEnvRegularDeclarationImpl: one variable of an ENV instruction, its name and value.
package com.intellij.docker.dockerFile.parser.psi.impl;

import com.intellij.docker.dockerFile.parser.DockerTreeBuilder;
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvRegularDeclaration;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerFileEnvRegularDeclarationImpl extends ASTWrapperPsiElement implements DockerFileEnvRegularDeclaration {
    public DockerFileEnvRegularDeclarationImpl(ASTNode node) { super(node); }

    @Override public @NotNull PsiElement getDeclaredName() { return findNotNullChildByType(DockerTreeBuilder.NAME); }

    /** Null when the variable is given no value. */
    @Override public @Nullable PsiElement getRegularValue() { return findChildByType(DockerTreeBuilder.VALUE); }
}
