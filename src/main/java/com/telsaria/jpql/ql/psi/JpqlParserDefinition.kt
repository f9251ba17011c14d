/*
 * Wires the JPQL lexer, parser and PSI classes into the IDE. The lexer adapter feeds tokens to
 * JpqlParser, which builds an AST rooted at FILE. The root becomes a JpqlFile, and every other
 * node becomes a PSI element.
 */
package com.telsaria.jpql.ql.psi

import com.telsaria.jpql.ql.JpqlLanguage
import com.telsaria.jpql.ql.parser.JpqlParser
import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet

class JpqlParserDefinition : ParserDefinition {
    companion object {
        /**
         * This is the single shared root node type, so every JPQL file tree starts with the same
         * node.
         */
        val FILE = IFileElementType(JpqlLanguage)
    }

    override fun createLexer(project: Project): Lexer {
        return JpqlLexerAdapter()
    }

    override fun getCommentTokens(): TokenSet {
        return JpqlTokensSets.COMMENTS
    }

    override fun getStringLiteralElements(): TokenSet {
        return JpqlTokensSets.STRING_LITERALS
    }

    override fun createParser(project: Project): PsiParser {
        return JpqlParser()
    }

    override fun getFileNodeType(): IFileElementType {
        return FILE
    }

    override fun createFile(viewProvider: FileViewProvider): PsiFile {
        return JpqlFile(viewProvider)
    }

    /**
     * Only non-root nodes arrive here and go through the JpqlTypes factory, because the root goes
     * through createFile instead.
     */
    override fun createElement(node: ASTNode): PsiElement {
        return JpqlTypes.Factory.createElement(node)
    }
}
