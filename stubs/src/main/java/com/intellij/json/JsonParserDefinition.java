// Stand-in for the JSON plug-in's JsonParserDefinition: the JSON file and the PSI element of each node kind.
package com.intellij.json;

import com.intellij.json.psi.impl.*;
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

public class JsonParserDefinition implements ParserDefinition {
    /** The tree comes from Jackson (JsonTreeBuilder), not from a lexer and parser of the platform's kind. */
    @Override
    public Lexer createLexer(Project project) {
        // Returns null, where the JSON plug-in gives its JSON lexer, so nothing can lex JSON
        // through this definition.
        return null;
    }

    @Override
    public PsiParser createParser(Project project) {
        // Also null, where the plug-in returns its JSON parser; JsonFileImpl.buildTree builds the
        // tree instead.
        return null;
    }

    @Override
    public IFileElementType getFileNodeType() {
        return JsonElementTypes.FILE;
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(JsonElementTypes.LINE_COMMENT, JsonElementTypes.BLOCK_COMMENT);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.create(JsonElementTypes.DOUBLE_QUOTED_STRING);
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        IElementType type = node.getElementType();
        if (type == JsonElementTypes.OBJECT) return new JsonObjectImpl(node);
        if (type == JsonElementTypes.ARRAY) return new JsonArrayImpl(node);
        if (type == JsonElementTypes.PROPERTY) return new JsonPropertyImpl(node);
        if (type == JsonElementTypes.STRING_LITERAL) return new JsonLiteralImpl.StringLiteral(node);
        if (type == JsonElementTypes.NUMBER_LITERAL) return new JsonLiteralImpl.NumberLiteral(node);
        if (type == JsonElementTypes.BOOLEAN_LITERAL || type == JsonElementTypes.NULL_LITERAL) return new JsonLiteralImpl(node);
        return new JsonElementImpl(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new JsonFileImpl(viewProvider);
    }
}
