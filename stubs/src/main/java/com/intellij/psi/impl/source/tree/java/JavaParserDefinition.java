// Part of the PSI stand-in: the parser definition of Java; Java files are read by JavaParser, not by a PsiBuilder.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public class JavaParserDefinition implements ParserDefinition {
    private static IFileElementType fileType;

    @Override
    public Lexer createLexer(Project project) {
        // The platform returns a Java lexer here. This stub always throws, so no Java text can be
        // lexed through this definition.
        throw new UnsupportedOperationException("Java text is read by JavaParser");
    }

    @Override
    public PsiParser createParser(Project project) {
        throw new UnsupportedOperationException("Java text is read by JavaParser");
    }

    @Override
    public synchronized IFileElementType getFileNodeType() {
        if (fileType == null) fileType = new IFileElementType("JAVA_FILE", JavaLanguage.INSTANCE);
        return fileType;
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(JavaTokenType.END_OF_LINE_COMMENT, JavaTokenType.C_STYLE_COMMENT, JavaTokenType.DOC_COMMENT);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.create(JavaTokenType.STRING_LITERAL, JavaTokenType.TEXT_BLOCK_LITERAL);
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        throw new UnsupportedOperationException("Java nodes create their own PSI: " + node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        PsiJavaFileImpl file = new PsiJavaFileImpl(viewProvider);
        file.init(getFileNodeType(), getFileNodeType());
        return file;
    }
}
