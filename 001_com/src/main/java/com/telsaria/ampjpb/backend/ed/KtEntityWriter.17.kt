package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.SimpleEnumPsiType
import com.telsaria.ampjpb.util.findAnnotation
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.renderer.types.impl.KaTypeRendererForSource
import org.jetbrains.kotlin.analysis.api.types.KaType
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.lexer.KtModifierKeywordToken
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtCollectionLiteralExpression
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.kotlin.types.Variance

/**
 * Checks before changing, so a call that matches the current state leaves the modifier list
 * untouched.
 */
fun KtModifierListOwner.ensureModifierState(modifier: KtModifierKeywordToken, shouldBe:Boolean) {
    if (shouldBe) {
        if (!hasModifier(modifier))
            addModifier(modifier)
    } else {
        if (hasModifier(modifier))
            removeModifier(modifier)
    }
}

fun String.escape(): String = StringUtil.escapeStringCharacters(this)

fun getCollectionConstructor(collectionType: Datatypes.CollectionDatatype): String =
    when(collectionType) {
        Datatypes.CollectionDatatype.Set -> "mutableSetOf()"
        Datatypes.CollectionDatatype.List -> "mutableListOf()"
        Datatypes.CollectionDatatype.Collection -> "mutableListOf()"
        // LinkedHashSet is written fully qualified so the generated code compiles without adding
        // an import.
        Datatypes.CollectionDatatype.LinkedHashSet -> "java.util.LinkedHashSet()"
        Datatypes.CollectionDatatype.Map -> "mutableMapOf()"
        Datatypes.CollectionDatatype.Iterable -> "mutableListOf()"
    }

fun EntityAttribute.renderInitializer(): String {
    // A collection attribute always gets an empty mutable container instead of null, whatever its
    // element type.
    return if (collectionType != null) {
        getCollectionConstructor(collectionType!!)
    } else {
        when {
            // Only a mandatory Boolean gets a non-null default; every other scalar, enums
            // included, starts as null.
            isMandatory && type == Datatypes.BasicDatatype.Boolean -> "false"
            type is SimpleEnumPsiType -> "null"
            else -> "null"
        }
    }
}

private fun KtAnnotationEntry.getAnnotationArguments(name: String?): List<KtCallExpression> {
    // Without an explicit name, an unnamed, "value" or empty-named argument is accepted
    val possibleNames = if (name == null) listOf(null, "value", "") else listOf(name)
    val arg = valueArguments.firstOrNull { possibleNames.contains(it.getArgumentName()?.asName?.asString()) }
    // An annotation array argument may be written as a collection literal [A(), B()] or as
    // arrayOf(A(), B()); both yield the inner calls, non-call elements are dropped, and a single
    // call becomes a one-element list.
    return when (val expr = arg?.getArgumentExpression()) {
        is KtCollectionLiteralExpression -> expr.innerExpressions.mapNotNull { it as? KtCallExpression }
        is KtCallExpression -> if (expr.callName() == "arrayOf") expr.valueArguments.mapNotNull { expr -> expr.argumentExpression as? KtCallExpression } else listOf(expr)
        else -> listOf()
    }
}

private fun KtCallExpression.getAnnotationArguments(name: String?): List<KtExpression> {
    // Without an explicit name, an unnamed, "value" or empty-named argument is accepted
    val possibleNames = if (name == null) listOf(null, "value", "") else listOf(name)
    val arg : KtValueArgument? = valueArguments.firstOrNull { possibleNames.contains(it.getArgumentName()?.asName?.asString()) }
    // Unlike the entry variant, a plain string argument is also returned, so nested annotations
    // with string values can be read.
    return when (val expr = arg?.argumentExpression) {
        is KtStringTemplateExpression -> listOf(expr)
        is KtCollectionLiteralExpression -> expr.innerExpressions.mapNotNull { it as? KtCallExpression }
        is KtCallExpression -> if (expr.callName() == "arrayOf") expr.valueArguments.mapNotNull { expr -> expr.argumentExpression as? KtCallExpression } else listOf(expr)
        else -> listOf()
    }
}

/**
 * Throws when the call has no callee expression; the callee text is compared unqualified, so only
 * a bare "arrayOf" matches.
 */
fun KtCallExpression.callName(): String = this.calleeExpression!!.text

/**
 * Analysis is wrapped so the lookup can run from the EDT or inside a write action, which the
 * Kotlin analysis API refuses by default.
 */
@OptIn(KaAllowAnalysisOnEdt::class, KaAllowAnalysisFromWriteAction::class)
fun KtDeclaration.findAnnotation(annotationFqName: String): KtAnnotationEntry? {
    return allowAnalysisFromWriteAction {
        allowAnalysisOnEdt {
            analyze(this@findAnnotation) {
                findAnnotation(this, this@findAnnotation, annotationFqName)
            }
        }
    }
}

fun KtDeclaration.findAnnotation(annotationDescriptor: AnnotationDescriptor): KtAnnotationEntry? {
    // The fully qualified name depends on the project and module, so the same descriptor may
    // resolve to different annotations.
    val fqName = annotationDescriptor.getFqn(project, module)
    return findAnnotation(fqName)
}

fun KtDeclaration.hasAnnotation(annotationFqn: String): Boolean {
    return this.findAnnotation(annotationFqn) != null
}

internal fun KaSession.renderType(kaType: KaType): String {
    // Qualified names keep the rendered type resolvable wherever it is inserted, without relying
    // on imports.
    return kaType.render(KaTypeRendererForSource.WITH_QUALIFIED_NAMES, Variance.IN_VARIANCE)
}
