// Stand-in for the IntelliJ Platform's ASTFactory: creates syntax tree nodes and the PSI elements over them.
package com.intellij.lang;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILeafElementType;

public final class ASTFactory {
    private ASTFactory() {
    }

    public static LeafElement leaf(IElementType type, CharSequence text) {
        if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
        if (type instanceof ILeafElementType) return (LeafElement) ((ILeafElementType) type).createLeafNode(text);
        // Unlike the platform, this never consults a language's registered ASTFactory extension:
        // only the type's own leaf factory and its parser definition's comment and whitespace sets
        // choose the leaf class.
        ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
        if (definition != null) {
            if (definition.getCommentTokens().contains(type)) return new PsiCommentImpl(type, text);
            if (definition.getWhitespaceTokens().contains(type)) return new PsiWhiteSpaceImpl(text);
        }
        return new LeafPsiElement(type, text);
    }

    public static LeafElement whitespace(CharSequence text) {
        return new PsiWhiteSpaceImpl(text);
    }

    public static CompositeElement composite(IElementType type) {
        if (type instanceof ICompositeElementType) return (CompositeElement) ((ICompositeElementType) type).createCompositeNode();
        if (type == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl("");
        return new CompositeElement(type);
    }

    /** The PSI element over a composite node: from its language's parser definition, else a plain wrapper. */
    public static PsiElement createPsi(CompositeElement node) {
        ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(node.getElementType().getLanguage());
        if (definition != null) {
            PsiElement psi = definition.createElement(node);
            if (psi != null) return psi;
        }
        return new ASTWrapperPsiElement(node);
    }
}
