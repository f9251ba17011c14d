/*
 * Adapts the shared annotation parser to Kotlin source. It recognises Kotlin annotation entries
 * and value arguments, and turns class-plus-member literal pairs into qualified names. It also
 * reads an annotation's class-literal arguments back to the classes they name. Light annotations
 * are unwrapped to their Kotlin source entry before any arguments are read.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.util.AnnotationParser
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLiteral
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.elements.KtLightAnnotationForSourceEntry
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtClassLiteralExpression
import org.jetbrains.kotlin.psi.KtDotQualifiedExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtValueArgument

class KtAnnotationParser: AnnotationParser() {
    /**
     * A literal whose value is a Pair with a ClassId first becomes one string: the class's fully
     * qualified name, a dot, then the second element. For example, com.x.Kind with "A" gives
     * "com.x.Kind.A". Every other value goes to the base parser.
     */
    override fun processLiteralValue(value: PsiAnnotationMemberValue): List<String> {
        if (value is PsiLiteral) {
            value.value.let {
                if (it is Pair<*, *>) {
                    if (it.first is ClassId) {
                        return mutableListOf("${(it.first as ClassId).asSingleFqName()}.${it.second}")
                    }
                }
            }
        }
        return super.processLiteralValue(value)
    }

    override fun isAnnotation(psiElement: PsiElement) = psiElement is KtAnnotationEntry

    override fun isAnnotationParameter(psiElement: PsiElement) = psiElement is KtValueArgument

    override fun getParameterElementsClasses(entityListenersAnnotation: PsiAnnotation): List<PsiClass> {
        // Only annotations backed by a Kotlin source entry are handled. Any other PsiAnnotation,
        // or one with no Kotlin origin, yields an empty list.
        val element = (entityListenersAnnotation as? KtLightAnnotationForSourceEntry)?.kotlinOrigin as? KtAnnotationEntry
        val valueArguments = element?.valueArguments ?: return emptyList()

        // Each argument gives at most one class, and arguments that resolve to nothing are
        // dropped, so the list can be shorter than the argument count.
        return valueArguments
                .filterIsInstance<KtValueArgument>()
                .mapNotNull { getClassFromArgument(it) }
    }

    /**
     * Only class literals directly under the argument are examined. A plain name is used as is,
     * while for a qualified name such as a.b.C only the last selector is taken. Each reference is
     * resolved to its containing class, and the first hit wins; the result is null when none
     * resolve.
     */
    fun getClassFromArgument(argument: KtValueArgument): PsiClass? =
            PsiTreeUtil
                    .getChildrenOfTypeAsList(argument, KtClassLiteralExpression::class.java)
                    .flatMap {
                        it.children.mapNotNull {
                            when (it) {
                                is KtNameReferenceExpression -> it
                                is KtDotQualifiedExpression -> it.selectorExpression as? KtNameReferenceExpression
                                else -> null
                            }
                        }
                    }
                    .mapNotNull {
                        (it.mainReference.resolve()).getContainingClass()
                    }.firstOrNull()
}
