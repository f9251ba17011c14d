/*
 * Wraps one configure method and edits its security configuration chain. Every path is a list of
 * method names appended to the fixed configurationRoot. The resulting chain is handed to the
 * language-specific SecurityWriter, or to SecurityReader to find existing expressions. The quoting
 * and single-value overloads only reshape the arguments into strings before they reach
 * internalWrite. After edits, formatAndShortenReferences tidies the method's source.
 */
package com.telsaria.ampsbb.model.spring.security

import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod

class SecurityClassWriter(private val uMethod: UMethod, private val configurationRoot: Array<String>) {
    /**
     * Resolved on first use from the method's language; if no implementation exists, that first
     * use throws UnsupportedOperationException instead of returning null.
     */
    private val writer: SecurityWriter by lazy {
        SecurityWriter.getInstance(uMethod)
                ?: throw UnsupportedOperationException("Unsupported language ${uMethod.language.id}")
    }
    val reader: SecurityReader by lazy {
        SecurityReader.getInstance(uMethod)
                ?: throw UnsupportedOperationException("Unsupported language ${uMethod.language.id}")
    }

    fun createComment(comment: String) {
        writer.createComment(uMethod, comment)
    }

    fun replaceText(element: UElement, newText: String): PsiElement = writer.replaceText(element, newText)

    fun replaceWithLambda(element: UElement, lambda: String): PsiElement = writer.replaceWithLambda(element, lambda)

    fun clearConfiguration() {
        // Finds every expression for the bare root chain and removes each one; `it` is a
        // UExpression, so this calls delete(methodCall), not the vararg overload.
        reader.findExpressions(uMethod, configurationRoot).forEach {
            delete(it)
        }
    }

    fun delete(vararg path: String) {
        // The path is appended to the root, so a root of [a, b] with path c searches for [a, b,
        // c].
        reader.findExpressions(uMethod, configurationRoot + path).forEach {
            delete(it)
        }
    }

    /**
     * Writes only the root chain, placed at the writer's default anchor; this is the only call
     * here that passes init = true.
     */
    fun createConfiguration() = writer.writeExpression(uMethod, configurationRoot, anchor = writer.defaultAnchor(uMethod), init = true)

    private fun internalWrite(path: Array<String>, addFirst: Boolean = false, anchor: PsiElement? = null, isReplaceExistingExpr: Boolean = false, isLambda: Boolean = false, valueProvider: (() -> Collection<*>)? = null): PsiElement? {
        val methodsChain = configurationRoot + path
        // Each value becomes its toString() text and is inserted as source, so callers add quotes
        // themselves; with no provider the call is written with no arguments.
        val params = if (valueProvider != null) {
            valueProvider.invoke().map { it.toString() }.toTypedArray()
        } else {
            emptyArray()
        }


        // The positional false is init, so writes through this helper never initialise the root.
        return writer.writeExpression(uMethod, methodsChain, params, addFirst, anchor, false, isReplaceExistingExpr, isLambda)
    }

    fun writeCollection(path: Array<String>, addFirst: Boolean = false, anchor: PsiElement? = null, valueProvider: () -> Collection<*>): PsiElement? {
        return internalWrite(path, addFirst, anchor, valueProvider = valueProvider)
    }

    fun write(path: Array<String>, addFirst: Boolean = false, anchor: PsiElement? = null, isReplaceExistingExpr: Boolean = false): PsiElement? {
        // The fourth positional argument binds to isReplaceExistingExpr, not isLambda.
        return internalWrite(path, addFirst, anchor, isReplaceExistingExpr)
    }

    fun write(path: Array<String>, addFirst: Boolean = false, isLambda: Boolean=false, anchor: PsiElement? = null, valueProvider: () -> Any): PsiElement? {
        // Wraps the single value in a one-element list so it goes through the same collection
        // path.
        return internalWrite(path, addFirst, anchor, isLambda = isLambda, valueProvider = {
            listOf(valueProvider.invoke())
        })
    }

    fun writeArrayQuoted(path: Array<String>, addFirst: Boolean = false, anchor: PsiElement? = null, valueProvider: () -> Collection<*>): PsiElement? {
        // Quotes each element separately, so listOf("a", 1) becomes the arguments "a" and "1" as
        // string literals.
        return writeCollection(path, addFirst, anchor) { valueProvider.invoke().map { "\"$it\"" } }
    }

    fun writeQuoted(path: Array<String>, addFirst: Boolean = false, anchor: PsiElement? = null, valueProvider: () -> Any): PsiElement? {
        return writeCollection(path, addFirst, anchor) { listOf("\"${valueProvider.invoke()}\"") }
    }

    /**
     * The same writes with the path given as separate method names, e.g. write("maximumSessions",
     * "expiredUrl") { url }; without a value the last method is written as a call with no arguments.
     */
    fun write(vararg path: String): PsiElement? = write(arrayOf(*path))

    /**
     * The named valueProvider selects the single-value write overload, with addFirst and isLambda
     * false and no anchor.
     */
    fun write(vararg path: String, valueProvider: () -> Any): PsiElement? = write(arrayOf(*path), valueProvider = valueProvider)

    fun writeQuoted(vararg path: String, valueProvider: () -> Any): PsiElement? = writeQuoted(arrayOf(*path), valueProvider = valueProvider)

    fun writeArrayQuoted(vararg path: String, valueProvider: () -> Collection<*>): PsiElement? =
        writeArrayQuoted(arrayOf(*path), valueProvider = valueProvider)

    fun update(methodCall: UCallExpression, valueProvider: () -> Array<String>): UCallExpression {
        // Replaces the call's argument values in place and returns the same call so callers can
        // keep using it.
        writer.writeParameterValues(methodCall, valueProvider.invoke())
        return methodCall
    }

    fun delete(methodCall: UExpression): PsiElement? {
        return writer.removeExpression(uMethod, methodCall)
    }

    fun formatAndShortenReferences() {
        // References are shortened before reformatting so the final layout reflects the shortened
        // text; both steps throw if the method has no source PSI.
        TemplateHelper.getInstance(uMethod.javaPsi)?.shortenReferences(uMethod.sourcePsi!!)
        CodeStyleManager.getInstance(uMethod.javaPsi.project).reformat(uMethod.sourcePsi!!)
    }
}
