// Part of the Groovy stand-in: the Groovy language's parser definition; the tree comes from GroovyTreeBuilder.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public class GroovyParserDefinition implements ParserDefinition {
    /**
     * Returns no lexer, and createParser no parser, unlike the plug-in, which supplies its own;
     * GroovyFileImpl builds the tree itself.
     */
    @Override
    public Lexer createLexer(Project project) {
        return null;
    }

    @Override
    public PsiParser createParser(Project project) {
        return null;
    }

    @Override
    public IFileElementType getFileNodeType() {
        return GroovyTreeBuilder.FILE;
    }

    /**
     * Empty here, as is the string literal set, unlike the plug-in, which lists Groovy's comment
     * and string tokens.
     */
    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create();
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.create();
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        IElementType type = node.getElementType();
        if (type == GroovyTreeBuilder.METHOD_CALL) return new GrMethodCallExpressionImpl(node);
        if (type == GroovyTreeBuilder.CLOSURE) return new GrClosableBlockImpl(node);
        if (type == GroovyTreeBuilder.ARGUMENTS) return new GrArgumentListImpl(node);
        if (type == GroovyTreeBuilder.NAMED_ARGUMENT) return new GrNamedArgumentImpl(node);
        if (type == GroovyTreeBuilder.ASSIGNMENT) return new GrAssignmentExpressionImpl(node);
        if (type == GroovyTreeBuilder.LITERAL) return new GrLiteralImpl(node);
        if (type == GroovyTreeBuilder.EXPRESSION) return new GrExpressionImpl(node);
        return new GrStatementImpl(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new GroovyFileImpl(viewProvider);
    }
}
