/*
 * Decides whether a "Controller declaration" Java live template applies at a PSI element.
 * isInContext rejects statement and expression positions and accepts places where a class member,
 * a parameter list or a type argument may go. It then requires the project not to be indexing and
 * the containing class to pass BeanSearch.isController. isAfterExpression is shared by both
 * position checks, so text that directly follows an expression never counts as either.
 */
package com.telsaria.ampsbb.livetemplate

import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.codeInsight.completion.JavaKeywordCompletion
import com.intellij.codeInsight.template.JavaCodeContextType
import com.intellij.openapi.project.DumbService
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReferenceList
import com.intellij.psi.PsiReferenceParameterList
import com.intellij.psi.PsiStatement
import com.intellij.psi.PsiTypeElement
import com.intellij.psi.impl.source.tree.ElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtil
import com.intellij.util.ProcessingContext

class JavaControllerContext : JavaCodeContextType("Controller declaration") {

    override fun isInContext(element: PsiElement): Boolean {
        val project = element.project
        // If there is no containing class, the template never applies.
        val psiClass = element.getContainingClass() ?: return false
        return !isStatementContext(element) && !isExpressionContext(element)
                && (JavaKeywordCompletion.isSuitableForClass(element)
                || JavaKeywordCompletion.isInsideParameterList(element)
                || PsiTreeUtil.getParentOfType(element, PsiReferenceParameterList::class.java) != null)
                && !DumbService.isDumb(project)
                && BeanSearch.isController(psiClass)
    }


    /**
     * An element is in statement position when it starts the innermost enclosing statement, or
     * starts the body of an enclosing lambda that contains it. Text after an expression or inside
     * a string literal is never in statement position.
     */
    private fun isStatementContext(element: PsiElement): Boolean {
        return !isAfterExpression(element) && !isStringLiteral(element) && run {
            // getParentOfType returns whichever of the two types is nearest. For an element inside
            // `x -> foo`, the nearest one is the lambda, so the body is used instead, letting
            // `foo` count as a statement start.
            var statement = PsiTreeUtil.getParentOfType(element, PsiStatement::class.java, PsiLambdaExpression::class.java)
            if (statement is PsiLambdaExpression) {
                val body = statement.body
                if (PsiTreeUtil.isAncestor(body, element, false)) {
                    statement = body
                }
            }
            // Offsets are compared rather than elements, so a leaf that merely begins the
            // statement's text still qualifies.
            statement != null && statement.textRange.startOffset == element.textRange.startOffset
        }
    }

    /**
     * Matches an element with an expression at most one level up whose preceding leaf also has
     * one, saved as prevExpr. The offset check then requires that earlier expression to end at or
     * before the element, as for `b` in `a b`.
     */
    private fun isAfterExpression(element: PsiElement): Boolean {
        val context = ProcessingContext()
        return PlatformPatterns.psiElement().withAncestor(
            1, StandardPatterns.instanceOf(
                PsiExpression::class.java
            )
        ).afterLeaf(
            PlatformPatterns.psiElement().withAncestor(
                1, PlatformPatterns.psiElement(
                    PsiExpression::class.java
                ).save("prevExpr")
            )
        ).accepts(element, context) && (context.get("prevExpr") as PsiExpression).textRange.endOffset <= element.textRange.startOffset
    }

    private fun isStringLiteral(element: PsiElement): Boolean {
        return PsiUtil.isJavaToken(element, ElementType.STRING_LITERALS)
    }

    private fun isExpressionContext(element: PsiElement): Boolean {
        // Elements not directly under a code reference, and qualified references such as `a.b`,
        // are never expression context.
        val ref = element.parent as? PsiJavaCodeReferenceElement ?: return false
        if (ref.isQualified) return false

        val grandpa = ref.parent
        // A reference that is a call or sits in a reference list, such as an extends or throws
        // clause, is excluded.
        if (grandpa is PsiMethodCallExpression || grandpa is PsiReferenceList) {
            return false
        }
        // Member types, type arguments, parameter lists and positions right after an expression
        // are also excluded. Any other unqualified reference counts as an expression.
        return !(grandpa is PsiTypeElement && (grandpa.parent is PsiMember || grandpa.parent is PsiReferenceParameterList)
                || JavaKeywordCompletion.isInsideParameterList(element)) && !isAfterExpression(element)
    }
}
