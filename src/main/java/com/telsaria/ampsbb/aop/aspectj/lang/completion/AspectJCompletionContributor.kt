package com.telsaria.ampsbb.aop.aspectj.lang.completion

import com.telsaria.ampsbb.aop.AopBundle
import com.telsaria.ampsbb.aop.aspectj.lang.AspectJLanguage
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJDesignatorExpr
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJExecutionCall
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJFormalsPattern
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJMethodFqnPattern
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJMethodPattern
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJReturnTypePattern
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJThrowsPattern
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

/**
 * Provides code completion for AspectJ language.
 *
 * Provides:
 * - Designator completion (execution, within, bean, etc.)
 * - Primitive type completion in formal parameters and return type patterns
 * - "throws" keyword completion after a complete execution designator
 */
class AspectJCompletionContributor : CompletionContributor() {

    /**
     * All three providers match every element of this language, so each one filters by position
     * itself, and more than one may add items at the same caret.
     */
    init {
        // Main "catch-all" provider: fires at the start of expressions and after operators.
        // Handles designator completion at the beginning of expressions and operands.
        extend(
            CompletionType.BASIC,
            PlatformPatterns.psiElement().withLanguage(AspectJLanguage.INSTANCE),
            DesignatorAndPointcutProvider()
        )

        // Primitive types in formals and return type patterns
        extend(
            CompletionType.BASIC,
            PlatformPatterns.psiElement().withLanguage(AspectJLanguage.INSTANCE),
            PrimitiveTypeProvider()
        )

        // "throws" keyword after complete execution designator
        extend(
            CompletionType.BASIC,
            PlatformPatterns.psiElement().withLanguage(AspectJLanguage.INSTANCE),
            ThrowsKeywordProvider()
        )
    }

    /**
     * Suggests designators (execution, within, @annotation, etc.) at the beginning of
     * a designator expression, operand, or after a boolean operator (&&, ||, !).
     */
    private class DesignatorAndPointcutProvider : CompletionProvider<CompletionParameters>() {

        override fun addCompletions(
            parameters: CompletionParameters,
            context: ProcessingContext,
            result: CompletionResultSet
        ) {
            // Checks both the copy being completed and the original file, since the inserted dummy
            // identifier can change how the tree parses.
            val originalPosition = parameters.originalPosition ?: parameters.position
            val prevLeaf = PsiTreeUtil.prevLeaf(originalPosition)

            if (isAtTopLevel(parameters.position) && isAtTopLevel(originalPosition)) {
                val prevType = prevLeaf?.node?.elementType

                val afterBooleanOperator = prevType == AspectJTypes.AND
                        || prevType == AspectJTypes.OR
                        || prevType == AspectJTypes.BANG

                // When prevLeaf is ')' after a complete designator like execution(...),
                // don't suggest designators — the user should type "throws" or "&&" instead.
                val afterCompleteDesignator = prevType == AspectJTypes.RPAREN

                // A ')' right before the caret means a designator was just closed, so nothing is
                // offered unless a boolean operator comes after it.
                if (afterBooleanOperator || !afterCompleteDesignator) {
                    addDesignatorCompletions(result)
                }
            }
        }

        // Returns true when neither the element nor its previous leaf is inside a designator expression
        private fun isAtTopLevel(position: PsiElement): Boolean {
            // Top level means neither the element nor its previous leaf sits inside a designator
            // expression, so designators are never offered inside another designator's arguments.
            if (PsiTreeUtil.getParentOfType(position, AspectJDesignatorExpr::class.java) != null) return false
            val prevLeaf = PsiTreeUtil.prevLeaf(position)
            if (prevLeaf?.let { PsiTreeUtil.getParentOfType(it, AspectJDesignatorExpr::class.java) } != null) return false
            return true
        }

        // Adds all known AspectJ designators with descriptions as completion elements
        private fun addDesignatorCompletions(result: CompletionResultSet) {
            // Entries come from the shared description map, so adding a designator there also adds
            // it here.
            for ((designator, description) in AspectJDesignatorDocumentation.DESCRIPTIONS) {
                result.addElement(
                    LookupElementBuilder.create(designator)
                        .withTypeText(description, true)
                        .withBoldness(true)
                        .withInsertHandler(ParenthesesInsertHandler.getInstance(true))
                )
            }
        }
    }

    /**
     * Suggests the "throws" keyword after a complete execution designator (with return type and FQN).
     */
    private class ThrowsKeywordProvider : CompletionProvider<CompletionParameters>() {

        override fun addCompletions(
            parameters: CompletionParameters,
            context: ProcessingContext,
            result: CompletionResultSet
        ) {
            // The execution check uses the original file, while the later checks use the copy,
            // where the caret token is actually parsed.
            val originalPosition = parameters.originalPosition ?: parameters.position
            val position = parameters.position

            // 1. Skip if not inside execution()
            if (PsiTreeUtil.getParentOfType(originalPosition, AspectJExecutionCall::class.java) == null) return

            // 2. Skip if inside formals
            if (PsiTreeUtil.getParentOfType(position, AspectJFormalsPattern::class.java) != null) return

            // 3. Skip if inside return type pattern
            if (PsiTreeUtil.getParentOfType(position, AspectJReturnTypePattern::class.java) != null) return

            // 4. Skip if inside FQN pattern (typing method name, e.g. execution(* s<caret>))
            if (PsiTreeUtil.getParentOfType(position, AspectJMethodFqnPattern::class.java) != null) return

            // 5. Skip if inside throws pattern
            if (PsiTreeUtil.getParentOfType(position, AspectJThrowsPattern::class.java) != null) return

            // 6. prevVisibleLeaf must be ')'
            val prevLeaf = PsiTreeUtil.prevVisibleLeaf(position)
            // A ')' only counts when its parent is the method pattern, which keeps the closing
            // paren of execution(...) itself from triggering the keyword.
            if (prevLeaf?.node?.elementType != AspectJTypes.RPAREN) return

            // 7. The ')' must belong to methodPattern (i.e. the formals parens)
            if (PsiTreeUtil.getParentOfType(prevLeaf, AspectJMethodPattern::class.java) == null) return

            result.addElement(
                LookupElementBuilder.create("throws")
                    .withBoldness(true)
                    .withTypeText(AopBundle.message("aop.completion.throws.clause"), true)
            )
        }
    }

    /**
     * Suggests primitive types in formal parameter patterns and return type patterns.
     */
    private class PrimitiveTypeProvider : CompletionProvider<CompletionParameters>() {

        companion object {
            // Primitive types for formal parameters (NOT void — void can't be a parameter type)
            private val FORMAL_PRIMITIVES = listOf(
                "boolean", "byte", "short", "int", "long", "char", "float", "double"
            )

            // Primitive types for method return type position (includes void)
            private val RETURN_TYPE_PRIMITIVES = listOf("void") + FORMAL_PRIMITIVES
        }

        override fun addCompletions(
            parameters: CompletionParameters,
            context: ProcessingContext,
            result: CompletionResultSet
        ) {
            // The FQN check and the return type check use the original position, and the formals
            // check uses the copy; in the first two a null original position finds no parent.
            val position = parameters.position

            // Block in FQN pattern (method name position can't be a primitive)
            if (PsiTreeUtil.getParentOfType(parameters.originalPosition, AspectJMethodFqnPattern::class.java) != null) return

            // Return type position
            val primitives: List<String>
            // The return type check is made before the formals check, so a position matching both
            // gets the list that includes void.
            if (PsiTreeUtil.getParentOfType(parameters.originalPosition, AspectJReturnTypePattern::class.java) != null) {
                primitives = RETURN_TYPE_PRIMITIVES
            }
            // Formal parameter position
            else if (PsiTreeUtil.getParentOfType(position, AspectJFormalsPattern::class.java) != null) {
                primitives = FORMAL_PRIMITIVES
            }
            else return

            for (primitive in primitives) {
                result.addElement(
                    LookupElementBuilder.create(primitive).withBoldness(true)
                )
            }
        }
    }
}
