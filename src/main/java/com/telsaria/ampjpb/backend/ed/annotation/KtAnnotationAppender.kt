/*
 * Adds, edits and removes annotations on Kotlin declarations, taking UAST declarations or Java
 * light annotations and working on their Kotlin PSI origins. The append overloads funnel into the
 * four-argument version, which builds each entry from its info text, inserts it at the front or
 * after the last existing annotation, and returns Java views of the inserted entries. The
 * parameter methods first resolve a Kotlin annotation entry and otherwise do nothing. Only append
 * wraps its changes in a write action.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.kotlin.addOrReplaceArgument
import com.telsaria.ampjpb.backend.kotlin.getFqn
import com.telsaria.ampjpb.backend.kotlin.removeArgument
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.backend.kotlin.toAnnotationClass
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.asJava.elements.KtLightElementBase
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtValueArgumentList
import org.jetbrains.kotlin.psi.buildValueArgumentList
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

/**
 * Kotlin implementation.
 */
open class KtAnnotationAppender(val project: Project) : AnnotationAppender() {

    override fun append(
        uDeclaration: UDeclaration,
        infos: Array<AnnotationInfo>
    ): List<PsiAnnotation> {
        return append(uDeclaration, infos, true)
    }

    /**
     * Delegates unchanged to the three-argument append.
     */
    override fun appendWithoutMethods(uDeclaration: UDeclaration, infos: Array<AnnotationInfo>, addToStart: Boolean): List<PsiAnnotation> {
        return append(uDeclaration, infos, addToStart)
    }

    override fun append(uDeclaration: UDeclaration, infos: Array<AnnotationInfo>, addToStart: Boolean): List<PsiAnnotation> {
        return append(uDeclaration, infos, addToStart, null)
    }

    override fun append(
        uDeclaration: UDeclaration,
        infos: Array<AnnotationInfo>,
        addToStart: Boolean,
        targetType: TargetType?
    ): List<PsiAnnotation> {
        val elementFactory = KtPsiFactory(project, false)
        // Sources that are not a KtModifierListOwner yield an empty list with nothing written.
        val prop = uDeclaration.sourcePsi as? KtModifierListOwner ?: return emptyList()
        // Read once before inserting, so only pre-existing annotations are skipped; duplicate fqns
        // within infos are all added.
        val allExistAnnotationFqns = prop.annotationEntries.mapNotNull { it.toAnnotationClass()?.getFqn() }

        val appendedAnnotations = mutableListOf<PsiAnnotation>()
        runWriteAction {
            // Walking infos backwards leaves them in array order when each new entry lands at the
            // front.
            for (info in infos.reversed()) {
                if (info.annotationFqn in allExistAnnotationFqns) continue
                val annotationText = (
                    if (targetType != null) {
                        // Only the first "@" gets the use-site prefix, so "@Id" becomes
                        // "@<targetType>:Id" while nested annotations in arguments stay plain.
                        info.toString().replaceFirst("@", "@$targetType:")
                    } else info.toString()
                    )
                val newAnnotation = elementFactory.createAnnotationEntry(annotationText)
                if (addToStart) {
                    (prop.addAnnotationEntry(newAnnotation)
                        .toUElement()?.javaPsi as? PsiAnnotation)?.let { appendedAnnotations += it }
                } else {
                    // Holds the last existing annotation entry, so appended annotations follow
                    // existing ones.
                    val simpleName =
                        prop.modifierList?.let {
                            PsiTreeUtil.getChildrenOfTypeAsList(
                                it,
                                KtAnnotationEntry::class.java
                            ).lastOrNull()
                        }
                    val addedAnnotation = if (simpleName != null) {
                        prop.modifierList!!.addAfter(newAnnotation, simpleName)
                    } else {
                        prop.addAnnotationEntry(newAnnotation)
                    }
                    val annotation = (addedAnnotation.toUElement()?.javaPsi as? PsiAnnotation)
                    if (annotation != null) {
                        // The line break goes into the Kotlin origin of the light annotation's
                        // parent, or into the parent itself.
                        val psi = (annotation.parent as? KtLightElementBase)?.kotlinOrigin ?: annotation.parent
                        if (prop is KtProperty) {
                            // Properties get a trailing newline only when the new entry has a
                            // use-site target.
                            if ((addedAnnotation as? KtAnnotationEntry)?.useSiteTarget != null) {
                                psi.add(KtPsiFactory(project, false).createNewLine(1))
                            }
                        } else {
                            psi.addAfter(KtPsiFactory(project, false).createNewLine(1), annotation)
                        }
                        appendedAnnotations += annotation
                    }
                }
                // Reference shortening and import optimization run after every inserted
                // annotation, not once at the end.
                prop.shortenReferences()
                OptimizeImportsProcessor(project, prop.containingFile).run()
            }
        }

        // Skipped infos and entries without a PsiAnnotation view are absent, so the list can be
        // shorter than infos.
        return appendedAnnotations
    }

    /**
     * Light annotations map to their Kotlin origin; other element kinds, or a light annotation
     * without an origin, are ignored.
     */
    override fun addAnnotationParameterValue(annotation: PsiElement, attrName: String, attrValue: String) {
        val ktAnnotation = when (annotation) {
            is PsiAnnotation -> (annotation as? KtLightElement<*, *>)?.kotlinOrigin ?: return
            is KtAnnotationEntry -> annotation
            else -> return
        }
        return addKtAnnotationParameterValue(ktAnnotation, attrName, attrValue)
    }

    private fun addKtAnnotationParameterValue(ktAnnotation: PsiElement, attrName: String, attrValue: String) {
        // "value" is passed positionally, other names as named arguments: "length" with "255"
        // gives length = 255.
        val valueArgument =
            if (attrName != "value") KtPsiFactory(project, false).createArgument(KtPsiFactory(project, false).createExpression(attrValue), Name.identifier(attrName))
            else KtPsiFactory(project, false).createArgument(attrValue)

        // Origins that are not annotation entries are left unchanged.
        if (ktAnnotation is KtAnnotationEntry) {
            val valueArgumentList = ktAnnotation.valueArgumentList
            if (valueArgumentList != null) {
                // The argument is appended after the existing ones and only its references are
                // shortened.
                valueArgumentList.addArgument(valueArgument).shortenReferences()
            } else {
                // Without a parenthesized list one is built, holding the argument expression and,
                // for any name other than "value", its name.
                ktAnnotation.add(
                    KtPsiFactory(project, false).buildValueArgumentList {
                        appendFixedText("(")
                        if (attrName != "value") appendFixedText("$attrName = ")
                        appendExpression(valueArgument.getArgumentExpression())
                        appendFixedText(")")
                    }
                )
            }
        }
    }

    /**
     * "Foo" becomes Foo::class; under "value" it is passed as a positional class literal.
     */
    override fun addClassExpressionAnnotationParameter(annotation: PsiAnnotation, attrName: String, attrValue: String) {
        addAnnotationParameterValue(annotation, attrName, "$attrValue::class")
    }

    override fun removeAnnotationParameterValue(
        annotation: PsiAnnotation,
        parameterClass: PsiClass
    ) {
        val ktAnnotation = (annotation as? KtLightElement<*, *>)?.kotlinOrigin

        if (ktAnnotation is KtAnnotationEntry) {
            // Matches the first argument whose class, read by KtAnnotationParser, has the
            // qualified name of parameterClass.
            val listenerArgument = ktAnnotation.valueArgumentList?.arguments?.firstOrNull {
                KtAnnotationParser().getClassFromArgument(it)?.qualifiedName == parameterClass.qualifiedName
            }
            if (listenerArgument != null) {
                (ktAnnotation.valueArgumentList as KtValueArgumentList).removeArgument(listenerArgument)
            }
            // An empty argument list deletes the whole annotation even if nothing matched; an
            // annotation without parentheses is kept.
            if (ktAnnotation.valueArgumentList?.arguments?.isEmpty() == true) {
                ktAnnotation.delete()
            }
        }
    }

    override fun setAnnotationAttributeValue(annotation: PsiAnnotation, attrName: String, attrValue: String?, isEnum: Boolean) {
        val ktAnnotation = (annotation as? KtLightElement<*, *>)?.kotlinOrigin
        if (ktAnnotation is KtAnnotationEntry) {
            // Null removes the named argument; otherwise it is added or replaced and its
            // references shortened, as for call expressions below.
            if (attrValue == null) {
                ktAnnotation.removeArgument(attrName)
            } else {
                val argument = ktAnnotation.addOrReplaceArgument(attrName, attrValue)?.shortenReferences()
            }
        } else if (ktAnnotation is KtCallExpression) {
            if (attrValue == null) {
                ktAnnotation.removeArgument(attrName)
            } else {
                val argument = ktAnnotation.addOrReplaceArgument(attrName, attrValue)?.shortenReferences()
            }
        }
    }

    override fun setAnnotationStringValue(
        annotation: PsiAnnotation,
        attrName: String,
        attrValue: String?, needWrap: Boolean
    ) {
        // With needWrap the value is quoted as is, so null becomes the quoted text "null" and is
        // set, not removed.
        setAnnotationAttributeValue(annotation, attrName, if (needWrap) "\"$attrValue\"" else attrValue)
    }
}
