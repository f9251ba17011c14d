// Stand-in for the Properties plug-in's PropertiesParserDefinition: the properties file and its property elements.
package com.intellij.lang.properties;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lang.properties.parsing.PropertiesElementTypes;
import com.intellij.lang.properties.parsing.PropertiesTokenTypes;
import com.intellij.lang.properties.psi.impl.PropertiesFileImpl;
import com.intellij.lang.properties.psi.impl.PropertyImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public class PropertiesParserDefinition implements ParserDefinition {
    /** The tree comes from PropertiesTreeBuilder (java.util.Properties and line positions). */
    @Override
    public Lexer createLexer(Project project) {
        // This stub returns null here; the plug-in returns its properties lexer.
        return null;
    }

    @Override
    public PsiParser createParser(Project project) {
        // This stub returns null here; the plug-in returns a parser.
        return null;
    }

    @Override
    public IFileElementType getFileNodeType() {
        return PropertiesElementTypes.FILE;
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(PropertiesTokenTypes.END_OF_LINE_COMMENT);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.create();
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        if (node.getElementType() == PropertiesElementTypes.PROPERTY) return new PropertyImpl(node);
        return new ASTWrapperPsiElement(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new PropertiesFileImpl(viewProvider);
    }
}
