/*
 * Extension helpers that read and edit Kotlin PSI for the plugin. They find, add, replace and
 * remove call or annotation arguments, read literal values from them, and resolve fully qualified
 * names of types, declarations, calls and annotations inside analyzeDirty sessions. Argument
 * lookup goes through findArgument, which the typed readers and addOrReplaceArgument build on.
 * Annotation names resolve in two steps: toAnnotationClass finds the class element, then
 * PsiElement.getFqn reads its name.
 */
package com.telsaria.ampjpb.backend.kotlin

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.util.KtTemplateHelperImplementation
import com.telsaria.ampjpb.util.analyzeDirty
import com.telsaria.ampjpb.util.asClassFqName
import com.telsaria.ampjpb.util.resolveMemberCallSymbol
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import org.jetbrains.kotlin.KtNodeTypes
import org.jetbrains.kotlin.analysis.api.types.symbol
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.idea.base.codeInsight.ShortenReferencesFacility
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.psi.KtAnnotated
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtCollectionLiteralExpression
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtNamedDeclaration
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtTypeProjection
import org.jetbrains.kotlin.psi.KtTypeReference
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.kotlin.psi.KtValueArgumentList
import org.jetbrains.kotlin.psi.getOrCreateBody
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.toUElement

internal fun KtCallElement.addOrReplaceArgument(
    name: String?,
    value: String?,
    elementFactory: KtPsiFactory = KtPsiFactory(project),
): KtValueArgument? {
    // A call written without parentheses gets an empty "()" list first, so a new argument always
    // has somewhere to go.
    val valueArgumentList = this.valueArgumentList ?: add(elementFactory.createCallArguments("()")) as KtValueArgumentList

    val currentArg = this.findArgument(name)
    // A null value means removal, so `addOrReplaceArgument("nullable", null)` deletes the argument
    // if it exists and returns null.
    if (value == null) {
        currentArg?.delete()
        return null
    }
    // For example, name "nullable" and value "true" give `nullable = true`, while a null name
    // gives the bare positional text "true".
    val explicitForm = if (name != null) "$name = $value" else value
    val newArg = elementFactory.createArgument(explicitForm)
    // Replacing keeps the argument in its old position; a new argument is appended after the
    // existing ones.
    return (currentArg?.replace(newArg) ?: valueArgumentList.addArgument(newArg)) as KtValueArgument
}

internal fun KtCallElement.findArgument(name: String?): KtValueArgument? {
    // A null name and "value" are treated alike, so either one matches the first unnamed argument
    // (whose identifier is null), an explicit `value = ...`, or an argument with an empty name.
    val possibleNames = if (name != null && name != "value") {
        listOf(name)
    } else {
        listOf(null, "", "value")
    }
    return this.valueArgumentList?.arguments?.firstOrNull { it.argumentName?.asName?.identifier in possibleNames }
}

internal fun KtCallElement.findDeclaredStringArgument(name: String?): String? {
    val argValue = findArgument(name)?.argumentExpression?.toUElement()
    // evaluateString yields null when the expression is not a constant string.
    return argValue?.let { (it as UExpression).evaluateString() }
}

internal fun KtCallElement.findDeclaredStringArrayArgument(name: String?): List<String> {
    val argValue = findArgument(name)?.argumentExpression
    // Only the `[...]` literal form is read, so an `arrayOf(...)` call gives an empty list.
    // Elements that don't evaluate to a string are dropped.
    return (argValue as? KtCollectionLiteralExpression)
        ?.innerExpressions?.mapNotNull { expression ->
            expression.toUElement()?.let { (it as UExpression).evaluateString() }
        }
        ?: emptyList()
}

internal fun KtCallElement.findDeclaredBooleanArgument(name: String?): Boolean? {
    val argValue = findArgument(name)?.argumentExpression
    // Only boolean literals are parsed; a constant reference (e.g. `nullable = SOME_CONST`)
    // is not resolved here and yields null
    return if (argValue?.elementType == KtNodeTypes.BOOLEAN_CONSTANT) {
        // The element-type check means the text can only be "true" or "false", so parseBoolean
        // cannot throw here.
        parseBoolean(argValue!!.text)
    } else {
        null
    }
}

/** The same as [shortenReferences] on the element, for callers that pass it. */
@JvmName("shortenReferencesOf")
internal fun <T : KtElement> shortenReferences(element: T): T = element.shortenReferences()

internal fun <T : KtElement> T.shortenReferences(): T {
    // Shortens qualified names in place and returns the same receiver so calls can be chained.
    ShortenReferencesFacility.getInstance().shorten(this)
    return this
}

internal fun KtCallElement.removeArgument(name: String) {
    // Unlike findArgument, only an explicitly named argument matches, so positional arguments are
    // never removed. A missing argument is silently ignored.
    val argument = this.valueArgumentList?.arguments?.firstOrNull { it.argumentName?.asName?.identifier == name }
        ?: return
    this.valueArgumentList!!.removeArgument(argument)
}

internal fun KtTypeReference.getClassFqn(): String? {
    return analyzeDirty(this) {
        asClassFqName(type)
    }
}

internal fun KtAnnotated.findAnnotation(annotationFqn: String): KtAnnotationEntry? =
        annotationEntries.firstOrNull { annotationEntry ->
            analyzeDirty(annotationEntry) {
                // Compares the resolved class id rather than the written text, so an annotation
                // written by its short, imported name still matches its FQN.
                annotationEntry.typeReference
                    ?.type
                    ?.symbol
                    ?.classId
                    ?.asFqNameString() == annotationFqn
            }
        }

internal fun KtAnnotated.findAnnotation(annotationDescriptor: AnnotationDescriptor): KtAnnotationEntry? {
    // The descriptor may map to a different FQN depending on the module the element belongs to.
    val fqn = annotationDescriptor.getFqn(project, this.module)
    return this.findAnnotation(fqn)
}

internal fun KtAnnotated.hasAnnotation(annotationFqn: String): Boolean =
    this.findAnnotation(annotationFqn) != null

internal fun KtAnnotated.hasAnnotation(annotationDescriptor: AnnotationDescriptor): Boolean =
    this.findAnnotation(annotationDescriptor) != null


internal fun KtDeclaration.isNullable(): Boolean =
    analyzeDirty(this) { this@isNullable.returnType.isMarkedNullable }

internal fun KtDeclaration.getFqn(): String? {
    // Returns the FQN of the declared or inferred type, not of the declaration itself.
    return analyzeDirty(this) { asClassFqName(this@getFqn.returnType) }
}

internal fun KtCallElement.getCallFqn(): String? {
    return analyzeDirty(this) {
        val symbol =
            resolveMemberCallSymbol(this@getCallFqn)
        // Returns the class FQN of the call's return type, not of the called function.
        symbol?.returnType?.let { asClassFqName(it) }
    }
}

internal fun KtAnnotationEntry.toAnnotationClass(): PsiElement? =
    analyzeDirty(this) {
        // Returns null when the annotation type or its class cannot be resolved.
        typeReference?.type?.symbol?.classId?.let { classId ->
            findClass(classId)?.psi
        }
    }

/**
 * Only Java and Kotlin classes have an FQN here; any other element gives null.
 */
internal fun PsiElement.getFqn(): String? = when (this) {
    is PsiClass -> this.qualifiedName
    is KtClassOrObject -> this.fqName?.let { it.asString() }
    else -> null
}

internal fun KtCallElement.addTypeArgument(typeArguments: List<KtTypeProjection>) {
    if (typeArgumentList != null) {
        typeArguments.forEach { typeArgumentList?.addArgument(it) }
    } else {
        // With no existing type-argument list, one is built as text and inserted after the callee,
        // so `foo()` with String and Int becomes `foo<String,Int>()`.
        addAfter(
            KtPsiFactory.contextual(this).createTypeArguments("<${typeArguments.joinToString(",") { it.text }}>"),
            calleeExpression
        )
    }
}

/**
 * Any text other than "true" or "false" throws IllegalStateException.
 */
internal fun parseBoolean(text: String): Boolean {
    return when (text) {
        "true" -> true
        "false" -> false
        else -> error("Must not happen. A boolean literal has text: $text")
    }
}

internal fun KtLightClass.getOrCreateClassBody(): KtClassBody? =
        WriteCommandAction.writeCommandAction(project)
            .withGlobalUndo().compute<KtClassBody?, Throwable> {
                this.kotlinOrigin?.getOrCreateBody()
            }

internal fun KtAnnotationEntry.getFqn(): String? = this.toAnnotationClass()?.getFqn()

internal fun KtAnnotationEntry.getUnresolvedReferenceFqn(): String? =
    if (this.isPhysical) getFqn() else typeReference?.text

internal fun KtNamedDeclaration.processChangeType(
    newType: String,
    edtPrepareCallback: () -> Unit = {},
) =
    KtTemplateHelperImplementation.getInstance().createChangeTypeProcessor(this, newType)
        ?.apply {
            // The callback runs on the Swing thread after preparation succeeds. If no processor is
            // created, nothing runs.
            setPrepareSuccessfulSwingThreadCallback {
                edtPrepareCallback()
            }
        }
        ?.run()

val PsiClass.fqn: String?
    get() = qualifiedName
