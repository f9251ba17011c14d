/*
 * Holds reusable element patterns for Java code. Each pattern is tested against a PSI element to
 * recognise a spot: a reference after a dot, a token right after a numeric literal, or a type
 * position that follows an enum constant.
 */
package com.telsaria.ampsbb.bean.injection;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiTypeElement;

import static com.intellij.patterns.PsiJavaPatterns.elementType;
import static com.intellij.patterns.PsiJavaPatterns.psiElement;
import static com.intellij.patterns.PsiJavaPatterns.psiExpressionStatement;
import static com.intellij.patterns.StandardPatterns.or;

public class PatternsHelper {
    /**
     * Matches in either of two cases. One is an element after a dot at the start of an expression
     * statement. The other is an element after a dot that follows a method call whose argument
     * list ends in a parse error element.
     */
    public static final ElementPattern<PsiElement> UNEXPECTED_REFERENCE_AFTER_DOT = or(
            psiElement().afterLeaf(".").insideStarting(psiExpressionStatement()),
            psiElement().afterLeaf(
                    psiElement(JavaTokenType.DOT).afterSibling(
                            psiElement(PsiMethodCallExpression.class).withLastChild(
                                    psiElement(PsiExpressionList.class).withLastChild(psiElement(PsiErrorElement.class))
                            )
                    )
            )
    );

    /**
     * Matches any element whose preceding leaf is an integer, long, float or double literal token.
     */
    public static final ElementPattern<PsiElement> AFTER_NUMBER_LITERAL = psiElement().afterLeaf(
            psiElement().withElementType(
                    elementType().
                            oneOf(JavaTokenType.DOUBLE_LITERAL, JavaTokenType.LONG_LITERAL, JavaTokenType.FLOAT_LITERAL, JavaTokenType.INTEGER_LITERAL)
            )
    );

    /**
     * The element must sit inside a type element, and its previous leaf must lie strictly inside
     * an enum constant. The upward search stops at an enclosing class or expression list.
     */
    public static final ElementPattern<PsiElement> AFTER_ENUM_CONSTANT = psiElement()
            .inside(PsiTypeElement.class).afterLeaf(psiElement()
                    .inside(true, psiElement(PsiEnumConstant.class), psiElement(PsiClass.class, PsiExpressionList.class)));
}
