/*
 * Connects the AspectJ language to the IDE's parsing pipeline. Text runs through the flex lexer
 * adapter, then the parser builds a tree rooted at the FILE node type. createFile wraps that root
 * in AspectJFile, and createElement turns each inner node into PSI through the generated factory.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.telsaria.ampsbb.aop.aspectj.lang.AspectJLanguage
import com.telsaria.ampsbb.aop.aspectj.lang.parser.AspectJParser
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

class AspectJParserDefinition : ParserDefinition {

    override fun createLexer(project: Project): Lexer = AspectJLexerAdapter()

    /**
     * COMMENTS is empty and no string literal tokens are declared, so the lexer output has nothing
     * for the IDE to treat as comments or strings.
     */
    override fun getCommentTokens() = AspectJTokenSets.COMMENTS
    override fun getStringLiteralElements(): TokenSet = TokenSet.EMPTY

    override fun createParser(project: Project): PsiParser = AspectJParser()
    override fun getFileNodeType(): IFileElementType = FILE

    override fun createFile(viewProvider: FileViewProvider): PsiFile = AspectJFile(viewProvider)
    override fun createElement(node: ASTNode): PsiElement = AspectJTypes.Factory.createElement(node)

    companion object {
        // Shared by every parse as the root node type.
        val FILE = IFileElementType(AspectJLanguage.INSTANCE)
    }
}
