// Stand-in for the YAML plug-in's YAMLParserDefinition: the YAML file and the PSI element of each node kind.
package org.jetbrains.yaml;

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
import org.jetbrains.yaml.psi.impl.*;

public class YAMLParserDefinition implements ParserDefinition {
    /** The tree comes from snakeyaml (YAMLTreeBuilder), not from a lexer and parser of the platform's kind. */
    @Override
    public Lexer createLexer(Project project) {
        return null;
    }

    @Override
    public PsiParser createParser(Project project) {
        // Null as well in this stub, while the plug-in's definition returns its YAML parser, so
        // nothing here can parse through the platform's PsiBuilder.
        return null;
    }

    @Override
    public IFileElementType getFileNodeType() {
        return YAMLElementTypes.FILE;
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(YAMLTokenTypes.COMMENT);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.create(YAMLTokenTypes.SCALAR_STRING, YAMLTokenTypes.SCALAR_DSTRING);
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        IElementType type = node.getElementType();
        if (type == YAMLElementTypes.DOCUMENT) return new YAMLDocumentImpl(node);
        if (type == YAMLElementTypes.KEY_VALUE_PAIR) return new YAMLKeyValueImpl(node);
        if (type == YAMLElementTypes.MAPPING) return new YAMLBlockMappingImpl(node);
        if (type == YAMLElementTypes.HASH) return new YAMLHashImpl(node);
        if (type == YAMLElementTypes.SEQUENCE || type == YAMLElementTypes.ARRAY) return new YAMLSequenceImpl(node);
        if (type == YAMLElementTypes.SEQUENCE_ITEM) return new YAMLSequenceItemImpl(node);
        if (type == YAMLElementTypes.SCALAR_QUOTED_STRING) return new YAMLQuotedTextImpl(node);
        if (type == YAMLElementTypes.SCALAR_TEXT_VALUE) return new YAMLScalarTextImpl(node);
        if (type == YAMLElementTypes.SCALAR_PLAIN_VALUE) return new YAMLPlainTextImpl(node);
        return new YAMLPsiElementImpl(node);
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new YAMLFileImpl(viewProvider);
    }
}
