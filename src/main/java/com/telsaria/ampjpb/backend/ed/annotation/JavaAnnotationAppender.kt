/*
 * Inserts and edits Java annotations through IntelliJ PSI on the source element of a UAST
 * declaration. doAppend, behind every append overload, snapshots the existing qualified names.
 * Then, in one write action, it inserts each missing annotation beside the last existing one,
 * copies its attributes, optionally adds missing field accessors and shortens class references.
 * The other methods change attributes of one annotation and open no write action themselves.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.getDeclaredAttributes
import com.telsaria.ampjpb.util.hasAttributes
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.generation.GenerateMembersUtil
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiArrayInitializerMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiField
import com.intellij.psi.PsiJvmModifiersOwner
import com.intellij.psi.PsiMethod
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.impl.source.tree.java.PsiClassObjectAccessExpressionImpl
import com.intellij.psi.util.PropertyUtil
import com.intellij.util.ArrayUtil

import org.jetbrains.uast.UDeclaration

open class JavaAnnotationAppender(val project: Project) : AnnotationAppender() {
    override fun append(uDeclaration: UDeclaration, infos: Array<AnnotationInfo>): List<PsiAnnotation> {
        return append(uDeclaration, infos, addToStart = false)
    }

    /**
     * targetType is ignored, and accessors are still generated.
     */
    override fun append(uDeclaration: UDeclaration, infos: Array<AnnotationInfo>, addToStart: Boolean, targetType: TargetType?): List<PsiAnnotation> {
        return append(uDeclaration, infos, addToStart)
    }

    override fun append(uDeclaration: UDeclaration, infos: Array<AnnotationInfo>, addToStart: Boolean): List<PsiAnnotation> {
        return doAppend(uDeclaration, infos, addToStart, true)
    }

    override fun appendWithoutMethods(uDeclaration: UDeclaration, infos: Array<AnnotationInfo>, addToStart: Boolean): List<PsiAnnotation> {
        return doAppend(uDeclaration, infos, addToStart, false)
    }

    /**
     * Returns only the inserted annotations; infos whose qualified name is already present are
     * skipped, and generateGetters only matters for fields.
     */
    fun doAppend(uDeclaration: UDeclaration, infos: Array<AnnotationInfo>, addToStart: Boolean, generateGetters: Boolean): List<PsiAnnotation> {
        val elementFactory = JavaPsiFacade.getElementFactory(project)
        // The cast throws unless the source element is a Java modifiers owner.
        val member = uDeclaration.sourcePsi as PsiJvmModifiersOwner
        val modifierList = member.modifierList ?: return emptyList()
        // Taken once before any insertion; annotations whose qualified name cannot be resolved are
        // left out.
        val allExistAnnotationFqns = modifierList.annotations.mapNotNull { it.qualifiedName }

        val appendedAnnotations = mutableListOf<PsiAnnotation>()
        runWriteAction {
            val anchor = modifierList.children.filterIsInstance<PsiAnnotation>().lastOrNull()

            // The anchor stays the last annotation present on entry, so reversing keeps order when
            // appending: for infos A, B and anchor X, B goes after X and then A does, giving X A
            // B; with addToStart both go before X, giving B A X.
            for (info in ArrayUtil.reverseArray(infos)) {
                if (!allExistAnnotationFqns.contains(info.annotationFqn)) {
                    // Parsed from the info's text in the member's context; PSI inserts a copy, so
                    // the returned element is the one kept and edited.
                    val dummyAnnotation = elementFactory.createAnnotationFromText(info.toString(), member)
                    val newAnnotation: PsiAnnotation

                    if (anchor != null) {
                        newAnnotation = if (addToStart) {
                            modifierList.addBefore(dummyAnnotation, anchor) as PsiAnnotation
                        } else {
                            modifierList.addAfter(dummyAnnotation, anchor) as PsiAnnotation
                        }
                    } else {
                        // Adds only the name; the attributes come from the copy loop below.
                        newAnnotation = modifierList.addAnnotation(info.annotationFqn)
                    }

                    appendedAnnotations.add(newAnnotation)

                    // Fills in the attributes in the no-anchor case, and sets again those the
                    // inserted copy already has.
                    val attributes = dummyAnnotation.getDeclaredAttributes()
                    for (valuePair in attributes) {
                        newAnnotation.setDeclaredAttributeValue(valuePair.name, valuePair.value)
                    }
                }
            }

            if (member is PsiField) {
                val psiClass = member.parent as PsiClass
                val fields = psiClass.fields
                // The member is itself a field, so this list is never empty.
                val anchorElement = fields.last()
                if (generateGetters) {
                    // Every method goes straight after the same field, so a getter and setter end
                    // up as setter then getter.
                    for (method in generateMethods(psiClass, member)) {
                        psiClass.addAfter(method, anchorElement)
                    }
                }
            }

            JavaCodeStyleManager.getInstance(project).shortenClassReferences(member)
        }

        return appendedAnnotations
    }

    /**
     * Returns prototypes only for the accessors PropertyUtil finds missing; an empty list means
     * both already exist.
     */
    private fun generateMethods(psiClass: PsiClass, field: PsiField): List<PsiMethod> {
        val methods = ArrayList<PsiMethod>(2)
        if (PropertyUtil.findGetterForField(field) == null) {
            methods.add(GenerateMembersUtil.generateGetterPrototype(field))
        }
        if (PropertyUtil.findSetterForField(field) == null) {
            methods.add(GenerateMembersUtil.generateSetterPrototype(field, psiClass))
        }
        return methods
    }

    /**
     * A missing attribute is created, an array gains an element, and a single class literal
     * becomes a two-element array; any other existing value is left unchanged.
     */
    override fun addAnnotationParameterValue(annotation: PsiElement, attrName: String, attrValue: String) {
        if (annotation !is PsiAnnotation) return

        val javaCodeStyleManager = JavaCodeStyleManager.getInstance(project)
        javaCodeStyleManager.shortenClassReferences(annotation)

        val annotationParameter = createParameterFromText(attrValue, annotation)

        var value: PsiElement? = null
        val memberValue = annotation.findDeclaredAttributeValue(attrName)
        if (memberValue == null) {
            value = annotation.setDeclaredAttributeValue(attrName, annotationParameter)
        } else if (memberValue is PsiArrayInitializerMemberValue) {
            val initializers = memberValue.initializers
            val children = memberValue.children
            // For an empty array {} the children are the two braces, so the new element lands
            // after the opening brace.
            val anchor = if (children.size > 1) children[0] else null
            value = memberValue.addAfter(annotationParameter, if (initializers.isNotEmpty()) initializers.last() else anchor)
        } else if (memberValue is PsiClassObjectAccessExpression) {
            val classType = (memberValue as PsiClassObjectAccessExpressionImpl).operand.type

            val text = memberValue.text
            // Spells the type canonically so the rebuilt array parses to the same class: Foo.class
            // of type com.x.Foo plus Bar.class gives {com.x.Foo.class,Bar.class}, which is
            // shortened again below.
            val existingExpressionText = text.replace(classType.presentableText, classType.canonicalText)
            val annotationParameterArray = createParameterFromText("{$existingExpressionText,$attrValue}", annotation)
            value = annotation.setDeclaredAttributeValue(attrName, annotationParameterArray)
        }

        if (value != null) {
            javaCodeStyleManager.shortenClassReferences(value)
        }
    }

    private fun createParameterFromText(text: String, context: PsiElement): PsiAnnotationMemberValue {
        val psiElementFactory = PsiElementFactory.getInstance(project)
        val annotationParameter: PsiAnnotationMemberValue = if (text.startsWith("@")) {
            psiElementFactory.createAnnotationFromText(text, context)
        } else {
            psiElementFactory.createExpressionFromText(text, context)
        }
        return annotationParameter
    }

    override fun addClassExpressionAnnotationParameter(annotation: PsiAnnotation, attrName: String, attrValue: String) {
        // For example, com.x.Foo is added as com.x.Foo.class.
        addAnnotationParameterValue(annotation, attrName, "$attrValue.class")
    }

    /**
     * Only the value attribute is examined; an entry matches when its class literal's canonical
     * type text equals parameterClass's qualified name.
     */
    override fun removeAnnotationParameterValue(annotation: PsiAnnotation, parameterClass: PsiClass) {
        val value = annotation.findAttributeValue("value") ?: return

        if (value is PsiArrayInitializerMemberValue) {
            // Deletes only the first match; each initializer examined is cast to a class literal.
            value.initializers.firstOrNull {
                (it as PsiClassObjectAccessExpression).operand.type.canonicalText == parameterClass.qualifiedName
            }?.delete()

            // An array left empty, including one that was empty on entry, removes the whole
            // annotation.
            if (value.initializers.isEmpty()) {
                annotation.delete()
            }
        } else if (value is PsiClassObjectAccessExpression) {
            if ((value).operand.type.canonicalText == parameterClass.qualifiedName) {
                annotation.delete()
            }
        }
    }

    /**
     * Reads the current value as an enum constant's qualified name or as a string and writes only
     * if it differs; null clears the attribute, and other text is parsed as an expression with no
     * context.
     */
    override fun setAnnotationAttributeValue(annotation: PsiAnnotation, attrName: String, attrValue: String?, isEnum: Boolean) {
        if (!annotation.containingFile.isValid) return

        val currAttrValue = if (isEnum) StudioAnnotationUtil.getDeclaredEnumFqnValue(annotation, attrName)
        else AnnotationUtil.getStringAttributeValue(annotation, attrName)

        if (currAttrValue == attrValue) return

        val expression: PsiExpression?

        if (attrValue == null) {
            expression = null
        } else {
            val factory = PsiElementFactory.getInstance(project)
            expression = factory.createExpressionFromText(attrValue, null)
        }

        annotation.setDeclaredAttributeValue(attrName, expression)
    }

    /**
     * Compares the raw value before escaping; the written text gets Java string escapes and, when
     * needWrap is set, goes through AnnotationHelper.wrap.
     */
    override fun setAnnotationStringValue(annotation: PsiAnnotation, attrName: String, attrValue: String?, needWrap: Boolean) {
        val currAttrValue = AnnotationUtil.getStringAttributeValue(annotation, attrName)

        if (currAttrValue == attrValue) return

        var strValue: String? = null
        if (attrValue != null) {
            if (needWrap) {
                strValue = AnnotationHelper.wrap(StringUtil.escapeStringCharacters(attrValue))
            } else {
                strValue = StringUtil.escapeStringCharacters(attrValue)
            }
        }

        var expression: PsiExpression?
        if (attrValue == null || StringUtil.isEmptyOrSpaces(attrValue) || strValue == null) {
            // Null, empty or whitespace-only input removes the attribute instead of writing a
            // blank literal.
            expression = null
        } else {
            val factory = PsiElementFactory.getInstance(project)
            expression = factory.createExpressionFromText(strValue, null)
        }

        annotation.setDeclaredAttributeValue(attrName, expression)

        // Drop the leftover empty parentheses once no attributes remain
        if (!annotation.hasAttributes()) {
            val children = annotation.parameterList.children
            for (element in children) {
                element.delete()
            }
        }
    }
}
