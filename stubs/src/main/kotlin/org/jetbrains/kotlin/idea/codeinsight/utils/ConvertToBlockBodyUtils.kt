// Stand-in for the Kotlin plug-in's ConvertToBlockBodyUtils: turns "= expression" bodies into block bodies.
package org.jetbrains.kotlin.idea.codeinsight.utils

import org.jetbrains.kotlin.KtNodeTypes
import org.jetbrains.kotlin.idea.base.codeInsight.ShortenReferencesFacility
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtDeclarationWithBody
import org.jetbrains.kotlin.psi.KtElementImpl
import org.jetbrains.kotlin.psi.KtNamedFunction

class ConvertToBlockBodyContext(val declaration: KtDeclarationWithBody, val returnsValue: Boolean, val reformat: Boolean)

object ConvertToBlockBodyUtils {
    /** A declaration with an expression after its equals sign. */
    fun isConvertibleByPsi(declaration: KtDeclarationWithBody): Boolean =
        declaration.bodyExpression != null && !declaration.hasBlockBody() && declaration.node.findChildByType(KtTokens.EQ) != null

    /** A value is returned unless the declared type is Unit. */
    fun createContext(declaration: KtDeclarationWithBody, shortenReferences: ShortenReferencesFacility, reformat: Boolean): ConvertToBlockBodyContext? {
        if (!isConvertibleByPsi(declaration)) return null
        // Without a declared type, a value is assumed to be returned; the plug-in uses the
        // analysed type.
        val type = (declaration as? KtCallableDeclaration)?.typeReference?.text?.trim()
        return ConvertToBlockBodyContext(declaration, type != "Unit" && type != "kotlin.Unit", reformat)
    }

    /** Replaces "= expression" by a block that returns the expression (or just runs it). */
    fun convert(declaration: KtDeclarationWithBody, context: ConvertToBlockBodyContext) {
        // reformat is ignored here; the plug-in reformats the new block when it is set.
        val body = declaration.bodyExpression ?: return
        val eq = declaration.node.findChildByType(KtTokens.EQ)?.psi ?: return
        val block = KtElementImpl.node(KtNodeTypes.BLOCK, KtElementImpl.leaf(KtTokens.LBRACE, "{"), "\n",
            if (context.returnsValue) "return " else null, body, "\n", KtElementImpl.leaf(KtTokens.RBRACE, "}"))
        var next = eq.nextSibling
        while (next != null && next != body) { val following = next.nextSibling; next.delete(); next = following }
        body.delete()
        eq.replace(block)
    }
}
