/*
 * Appends a map step to the source expression's Java text, choosing how to produce the result from
 * the target wrap type. Stream-like, optional and reactive targets get a bare ".map(...)". Other
 * targets go through a stream and are collected back, and the project's language level decides
 * whether ".toList()" can be used. The finished text is parsed as a Java expression.
 */
package com.telsaria.ampjpb.psibuilder.java

import com.telsaria.ampjpb.completion.ExpressionCompletionProvider.WrapType
import com.telsaria.ampjpb.psibuilder.interfaces.MapExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtil

class JavaMapExpressionBuilder : MapExpressionBuilder() {
    override fun buildText(context: PsiElement?): String {
        var result = sourceExpression.buildText(context)

        // Without a map expression, the source text is returned unchanged.
        if (mapExpression != null) {
            when {
                // these targets support map directly, no collecting needed
                targetWrapType == WrapType.STREAMABLE
                        || targetWrapType == WrapType.STREAM
                        || targetWrapType == WrapType.OPTIONAL
                        || targetWrapType?.isReactive() == true -> {
                    result += ".map(${mapExpression!!.buildMethodReferenceTextIfPossible()})"
                }
                else -> {
                    // Whether ".stream()" is needed is left to the addStream flag set by the
                    // caller; it is not inferred from the source.
                    if (addStream)
                        result += ".stream()"
                    result += ".map(${mapExpression!!.buildMethodReferenceTextIfPossible()})"

                    // A null context leaves the language level unknown, which sends LIST targets
                    // down the Collectors path below.
                    val langLevel = if (context != null) PsiUtil.getLanguageLevel(context) else null

                    // Example: source "items", mapper "Foo::bar", LIST target, JDK 17 gives
                    // "items.stream().map(Foo::bar).toList()".
                    if (targetWrapType == WrapType.LIST && langLevel?.isAtLeast(LanguageLevel.JDK_16) == true) {
                        result += ".toList()"

                    } else {
                        // With no target wrap type, the text stops after ".map(...)" and nothing
                        // is collected.
                        if (targetWrapType != null)
                            // The collector name is "to" followed by the wrap type's className,
                            // fully qualified, so no import is needed.
                            result += ".collect(java.util.stream.Collectors.to${targetWrapType!!.className}())"
                    }
                }
            }
        }

        return result
    }

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        return JavaPsiFacade.getElementFactory(project).createExpressionFromText(buildText(context), null)
    }
}
