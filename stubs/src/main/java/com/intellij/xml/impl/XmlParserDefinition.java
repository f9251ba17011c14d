// Part of the XML stand-in: the XML language's parser definition (XMLLanguage loads it by name): the tree comes from XmlTreeBuilder.
package com.intellij.xml.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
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
import com.intellij.psi.xml.XmlElementType;

public class XmlParserDefinition implements ParserDefinition {
    @Override
    public Lexer createLexer(Project project) {
        // No lexer here, and createParser gives null too, unlike IntelliJ's XML parser definition,
        // which supplies both; XmlFileImpl builds the tree itself.
        return null;
    }

    @Override
    public PsiParser createParser(Project project) {
        return null;
    }

    @Override
    public IFileElementType getFileNodeType() {
        return XmlElementType.XML_FILE;
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(XmlElementType.XML_COMMENT);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.create();
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        IElementType type = node.getElementType();
        if (type == XmlElementType.XML_DOCUMENT) return new XmlDocumentImpl(node);
        if (type == XmlElementType.XML_TAG) return new XmlTagImpl(node);
        if (type == XmlElementType.XML_ATTRIBUTE) return new XmlAttributeImpl(node);
        if (type == XmlElementType.XML_ATTRIBUTE_VALUE) return new XmlAttributeValueImpl(node);
        if (type == XmlElementType.XML_TEXT) return new XmlTextImpl(node);
        return new ASTWrapperPsiElement(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new XmlFileImpl(viewProvider);
    }
}
