// Stand-in for the IntelliJ Platform's Dockerfile parser definition: the Dockerfile PSI file and the PSI of its RUN and ENV instructions.
package com.intellij.docker.dockerFile.parser;

import com.intellij.docker.dockerFile.DockerLanguage;
import com.intellij.docker.dockerFile.DockerPsiFile;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerFileEnvCommandImpl;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerFileEnvRegularDeclarationImpl;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerFileRunCommandImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public class DockerParserDefinition implements ParserDefinition {
    private static final IFileElementType FILE = new IFileElementType(DockerLanguage.INSTANCE);

    /** The tree comes from DockerTreeBuilder, not from a lexer and parser of the platform's kind. */
    @Override public Lexer createLexer(Project project) { return null; }

    @Override public PsiParser createParser(Project project) { return null; }

    @Override public IFileElementType getFileNodeType() { return FILE; }

    /**
     * Empty in this stub, unlike the plugin's Dockerfile language, where lines starting with # are
     * comment tokens.
     */
    @Override public TokenSet getCommentTokens() { return TokenSet.EMPTY; }

    @Override public TokenSet getStringLiteralElements() { return TokenSet.EMPTY; }

    @Override
    public PsiElement createElement(ASTNode node) {
        if (node.getElementType() == DockerTreeBuilder.RUN_COMMAND) return new DockerFileRunCommandImpl(node);
        if (node.getElementType() == DockerTreeBuilder.ENV_COMMAND) return new DockerFileEnvCommandImpl(node);
        if (node.getElementType() == DockerTreeBuilder.ENV_DECLARATION) return new DockerFileEnvRegularDeclarationImpl(node);
        return null;
    }

    @Override public PsiFile createFile(FileViewProvider viewProvider) { return new DockerPsiFile(viewProvider); }
}
