/*
 * Edits Kotlin annotations through IntelliJ PSI: it inserts annotation entries into a
 * declaration's modifier list, sets, replaces and deletes annotation arguments, and maps light
 * Java PSI back to Kotlin source elements. The PsiAnnotation helpers reach the Kotlin element
 * through KtLightElement.kotlinOrigin and return without change when that element is not a call or
 * entry, so they act only on annotations backed by Kotlin source. Insertion and value-setting
 * paths shorten references afterwards, so qualified names become imports. setAnnotation and
 * setAttributeOrAliasValue are built from addAnnotation and setAnnotationValue.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampjpb.backend.kotlin.addOrReplaceArgument
import com.telsaria.ampjpb.backend.kotlin.findAnnotation
import com.telsaria.ampjpb.backend.kotlin.getUnresolvedReferenceFqn
import com.telsaria.ampjpb.backend.kotlin.removeArgument
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampsbb.service.SpringAnnotationComparator
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiNameValuePair
import com.intellij.psi.PsiVariable
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtModifierList
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.uast.toUElement

/**
 * Returns the inserted entry as a light PsiAnnotation, or null when the new entry's FQN can't be
 * read or the inserted element is not a KtAnnotationEntry. When there is no modifier list, it
 * falls back to addAnnotationEntry and skips the ordering logic.
 */
fun KtModifierListOwner.addAnnotation(annotationEntry: KtAnnotationEntry): PsiAnnotation? {
    val addedAnnotation: PsiElement
    val modifierList = modifierList

    // True means the entry went in before the existing content, and false means it went after an
    // anchor annotation. This decides which side of the entry the newline goes on below.
    var annotationAddedOnStartOfElement = true
    if (modifierList != null) {
        val annotationFQN = annotationEntry.getUnresolvedReferenceFqn() ?: return null
        val annotationFQNsInOwner = modifierList.annotationEntries.mapNotNull { it.getUnresolvedReferenceFqn() }

        val annotationComparator = SpringAnnotationComparator
                .getInstance(this.project)

        val anchorFqn = annotationComparator
                .getAnchorAnnotationFqn(annotationFQN, annotationFQNsInOwner)

        // The anchor is null if the comparator names no anchor FQN or if the owner does not carry
        // that annotation.
        val anchorAnnotation: KtAnnotationEntry? = anchorFqn?.run { this@addAnnotation.findAnnotation(anchorFqn) }

        // There are three placements. The entry goes after the found anchor annotation. If the
        // comparator's isContainAnnotation holds, it goes at the start via a null anchor, which
        // addAfter treats as the first position. Otherwise it goes after the modifier list's last
        // child.
        val anchor = when {
            anchorAnnotation != null -> {
                annotationAddedOnStartOfElement = false
                anchorAnnotation
            }
            annotationComparator.isContainAnnotation(annotationFQN) -> {
                null
            }
            else -> {
                modifierList.children.lastOrNull()
            }
        }

        addedAnnotation = modifierList.addAfter(annotationEntry, anchor)
    } else {
        addedAnnotation = addAnnotationEntry(annotationEntry)
    }

    val psiFactory = KtPsiFactory(project, false)

    // Keep the annotation on its own line when the declaration has an 'open' modifier
    if (modifierList?.hasModifier(KtTokens.OPEN_KEYWORD) == true) {
        // The newline goes after the entry when it was placed at the start, and before it when it
        // was placed after an anchor annotation.
        if (annotationAddedOnStartOfElement) {
            addedAnnotation.parent.addAfter(psiFactory.createNewLine(), addedAnnotation)
        } else {
            addedAnnotation.parent.addBefore(psiFactory.createNewLine(), addedAnnotation)
        }
    }

    // toPsiAnnotation also shortens references in the inserted entry.
    return (addedAnnotation as? KtAnnotationEntry)?.toPsiAnnotation()
}


/**
 * Mutates the source by shortening references before converting through UAST. Returns null when
 * UAST gives no element or its Java PSI is not a PsiAnnotation.
 */
fun KtAnnotationEntry.toPsiAnnotation(): PsiAnnotation? {
    this.shortenReferences()

    return this.toUElement()?.javaPsi as? PsiAnnotation
}

fun PsiVariable.addAnnotation(annotationText: String): PsiAnnotation? {
    val psiFactory = KtPsiFactory(project)
    val annotationEntry = psiFactory.createAnnotationEntry(annotationText)

    val ktCallableDeclaration = this.toUElement()?.sourcePsi as? KtCallableDeclaration
    ktCallableDeclaration ?: return null

    return ktCallableDeclaration.addAnnotation(annotationEntry)
}

fun PsiAnnotation.setAnnotationValue(attributeName: String?, value: String?) {
    val annotationCall = (this as? KtLightElement<*, *>)?.kotlinOrigin
    if (annotationCall !is KtCallElement) {
        return
    }

    if (value.isNullOrEmpty()) {
        attributeName?.let { annotationCall.removeArgument(it) }
        return
    }

    val existing: PsiAnnotationMemberValue? = findDeclaredAttributeValue(attributeName)
    val argumentName = if (existing != null) {
        val parent = existing.parent
        if (parent is PsiNameValuePair && parent.attributeName == "value" && this.attributes.size == 1) {
            null
        } else {
            attributeName
        }
    } else {
        if (this.attributes.isEmpty() && attributeName == "value") null else attributeName
    }

    // The value is inserted as raw expression text, so string values must arrive already quoted.
    val valueArgument = annotationCall.addOrReplaceArgument(argumentName, value)
    valueArgument?.shortenReferences()
}

/**
 * An empty list removes the named argument. Otherwise all values go into a single argument, with
 * each value written as a string.
 */
fun PsiAnnotation.setAnnotationValueStringArray(attributeName: String?, values: List<String>) {
    val annotationCall = (this as? KtLightElement<*, *>)?.kotlinOrigin
    if (annotationCall !is KtCallElement) {
        return
    }

    if (values.isEmpty()) {
        attributeName?.let { annotationCall.removeArgument(it) }
        return
    }

    val currentAttributes = this.attributes

    // A single unnamed or "value" value for an empty annotation, or for "value" when "value" is the first attribute,
    // is written as one quoted string without array syntax: ["a"] gives @A("a").
    val valueArgument = if ((attributeName == null || attributeName == "value") && (currentAttributes.isEmpty()
                    || currentAttributes[0].attributeName == "value" && attributeName == "value")
            && values.size == 1) {
        // The lone value is quoted here and written as a positional argument.
        annotationCall.addOrReplaceArgument(null, "\"${values.first()}\"")
    } else {
        annotationCall.addOrReplaceArgument(attributeName, values.toAnnotationValueKt())
    }

    valueArgument?.shortenReferences()
}

fun PsiAnnotation.setAnnotationValueArray(attributeName: String?, values: List<String>) {
    val annotationCall = (this as? KtLightElement<*, *>)?.kotlinOrigin
    if (annotationCall !is KtCallElement) {
        return
    }

    if (values.isEmpty()) {
        attributeName?.let { annotationCall.removeArgument(it) }
        return
    }

    val currentAttributes = this.attributes

    val valueArgument = if ((attributeName == null || attributeName == "value") && (currentAttributes.isEmpty()
                    || currentAttributes[0].attributeName == "value" && attributeName == "value")
            && values.size == 1) {
        annotationCall.addOrReplaceArgument(null, values.first())
    } else {
        annotationCall.addOrReplaceArgument(attributeName, values.toAnnotationValueKtNotQuoted())
    }

    valueArgument?.shortenReferences()
}

/**
 * Updates the first listed name already present on the annotation, so an alias in use is changed
 * rather than a second one added. If none is present, it sets the first name. An empty
 * attributeNames makes first() throw NoSuchElementException.
 */
fun PsiAnnotation.setAttributeOrAliasValue(value: String?, vararg attributeNames: String) {
    attributeNames
            .firstOrNull { this.findDeclaredAttributeValue(it) != null }
            ?.let {
                setAnnotationValue(it, value)
                return
            }

    setAnnotationValue(attributeNames.first(), value)
}

fun PsiVariable.setAnnotation(annotationFqn: String, attributeName: String, value: String?): PsiAnnotation? {
    val annotation = this.getAnnotation(annotationFqn)
    if (value.isNullOrEmpty()) {
        annotation?.deleteAttributes(attributeName)
        return annotation
    }

    return if (annotation != null) {
        annotation.setAnnotationValue(attributeName, value)
        annotation
    } else {
        val newAnnotation = addAnnotation("@$annotationFqn") ?: return null
        newAnnotation.setAnnotationValue(attributeName, value)
        newAnnotation
    }
}

/**
 * The text is parsed before the check, but nothing changes unless this annotation is backed by a
 * KtAnnotationEntry. The result is the new entry's light PsiAnnotation.
 */
fun PsiAnnotation.replace(annotationText: String): PsiAnnotation? {
    val psiFactory = KtPsiFactory(project)
    val annotationEntry = psiFactory.createAnnotationEntry(annotationText)

    val annotationCall = (this as? KtLightElement<*, *>)?.kotlinOrigin
    if (annotationCall !is KtAnnotationEntry) {
        return null
    }

    val newAnnotation = annotationCall.replace(annotationEntry)
    (newAnnotation as? KtElement)?.shortenReferences()

    return newAnnotation.toUElement()?.javaPsi as? PsiAnnotation
}

fun PsiAnnotation.deleteAttributes(vararg names: String?) {
    val annotationCall = (this as? KtLightElement<*, *>)?.kotlinOrigin
    if (annotationCall !is KtCallElement) {
        return
    }

    val valueArgumentList = annotationCall.valueArgumentList
    val namesList = names.toList()
    // A positional argument has no name and yields null, so it matches a null entry in names.
    val valueArgument = valueArgumentList?.arguments?.firstOrNull { namesList.contains(it.getArgumentName()?.asName?.identifier) }

    valueArgument?.let {
        valueArgumentList?.removeArgument(it)
    }

    if (valueArgumentList?.arguments?.isEmpty() == true) {
        valueArgumentList.delete()
    }
}

/**
 * Returns null for elements whose modifier list is not a light wrapper over a KtModifierList, or
 * whose owner is not a KtModifierListOwner.
 */
fun PsiModifierListOwner.toKtModifierListOwner(): KtModifierListOwner? {
    return ((this.modifierList as? KtLightElement<*, *>)?.kotlinOrigin as? KtModifierList)?.owner as? KtModifierListOwner
}

/* The helpers above with the annotation passed first, e.g. deleteAttributes(annotation, arrayOf("value", null)); a null name stands for the unnamed value argument. */

@JvmName("deleteAttributesOf")
fun deleteAttributes(annotation: PsiAnnotation, names: Array<out String?>) = annotation.deleteAttributes(*names)

/**
 * Both wrappers compile to the same static JVM signature as the extension they call, so the
 * distinct JvmName is needed to avoid a clash.
 */
@JvmName("setAnnotationValueOf")
fun setAnnotationValue(annotation: PsiAnnotation, attributeName: String?, value: String?) = annotation.setAnnotationValue(attributeName, value)
