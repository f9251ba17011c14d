/*
 * Edits Java annotations through the IntelliJ PSI. It inserts annotations into a modifier list at
 * a position chosen by SpringAnnotationComparator, sets or removes attribute values, and appends
 * to array attributes. Incoming values may be strings, collections or other objects, and
 * psiExpression turns each into a PSI member value, recursing into collections. Both public
 * addAnnotation overloads funnel into the private addAnnotation. That method places the new
 * annotation after an anchor, then shortens class references so fully qualified names become short
 * names with imports.
 */
package com.telsaria.ampsbb.service.annotation.impl

import com.telsaria.ampjpb.util.commaElement
import com.telsaria.ampsbb.service.SpringAnnotationComparator
import com.telsaria.ampsbb.service.annotation.AnnotationWriter
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiArrayInitializerMemberValue
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiModifierList
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.codeStyle.JavaCodeStyleManager

class JavaAnnotationWriter(private val project: Project) : AnnotationWriter {
    private val psiElementFactory = PsiElementFactory.getInstance(project)
    private val javaCodeStyleManager = JavaCodeStyleManager.getInstance(project)

    override fun addAnnotation(methodOrClass: PsiModifierListOwner, targetAnn: PsiAnnotation): PsiAnnotation {
        // Throws if the owner has no modifier list.
        return addAnnotation(methodOrClass.modifierList!!, targetAnn)
    }

    override fun addAnnotation(methodOrClass: PsiModifierListOwner, annotationFqn: String): PsiAnnotation {
        // The "@" prefix is added only when missing, so "org.x.Foo" and "@org.x.Foo" both parse.
        // The owner serves as the resolve context.
        val annotation = psiElementFactory.createAnnotationFromText(
            if (annotationFqn.startsWith("@")) annotationFqn else "@$annotationFqn",
            methodOrClass
        )
        return addAnnotation(methodOrClass, annotation)
    }

    override fun setAnnotationValue(annotation: PsiAnnotation, attributeName: String?, value: Any?) {
        // Removal case: null, a value whose toString is empty, or an empty collection. An empty
        // collection needs its own check because its toString is "[]", not empty.
        if (value?.toString().isNullOrEmpty() || (value is Collection<*> && value.isEmpty())) {
            val pair = annotation.parameterList.attributes.firstOrNull {
                it.attributeName == attributeName
            }
            pair?.delete()
            // Once no attributes remain and only the two parenthesis children are left, they are
            // deleted too, so "@Foo()" becomes "@Foo".
            if (annotation.parameterList.attributes.isEmpty()
                && annotation.parameterList.children.size == 2) {
                annotation.parameterList.children.forEach { child -> child.delete() }
            }
            return
        }
        annotation.setDeclaredAttributeValue(attributeName, psiExpression(value, annotation))
    }

    override fun appendArrayValue(annotation: PsiAnnotation, attributeName: String, value: String) {
        val existingValue = annotation.findDeclaredAttributeValue(attributeName)
        when (existingValue) {
            is PsiArrayInitializerMemberValue -> {
                // The last child is taken as the closing brace only when the initializer has more
                // than one child.
                val rBrace = if (existingValue.children.size > 1) {
                    existingValue.children[existingValue.children.size - 1]
                } else null

                // A comma is inserted only if elements already exist, so {} becomes {"a"}, and
                // {"a"} becomes {"a", "b"}.
                if (existingValue.initializers.isNotEmpty()) {
                    // add comma
                    existingValue.addBefore(psiElementFactory.commaElement(), rBrace)
                }
                // add value itself
                existingValue.addBefore(psiExpression(value, annotation), rBrace)
            }
            // If the attribute is absent, a single value is stored, not a one-element array.
            null -> {
                annotation.setDeclaredAttributeValue(attributeName, psiExpression(value, annotation))
            }
            else -> {
                // An existing scalar is wrapped into a new array with the new value. For example,
                // "a" plus "b" gives {"a", "b"}.
                val arrayInitializer = createEmptyArrayInitializerMemberValue(annotation, attributeName)
                // copy previous attribute value
                val rBrace = arrayInitializer.lastChild

                arrayInitializer.addBefore(existingValue, rBrace)
                arrayInitializer.addBefore(psiElementFactory.commaElement(), rBrace)
                arrayInitializer.addBefore(psiExpression(value, annotation), rBrace)

                annotation.setDeclaredAttributeValue(attributeName, arrayInitializer)
            }
        }
    }

    private fun createEmptyArrayInitializerMemberValue(
        annotation: PsiAnnotation,
        attributeName: String
    ): PsiArrayInitializerMemberValue {
        // Parses a throwaway annotation of the same type with "attributeName = {}" only to obtain
        // an empty array initializer node. This requires a non-null qualified name.
        val dummyAnnotation = psiElementFactory.createAnnotationFromText("@${annotation.qualifiedName!!}($attributeName = {})", annotation)
        return dummyAnnotation.findDeclaredAttributeValue(attributeName) as? PsiArrayInitializerMemberValue
            ?: throw IllegalArgumentException("Can't create array value for '$attributeName'. Probably it is not an array type.")
    }

    private fun addAnnotation(modifierList: PsiModifierList, psiAnnotation: PsiAnnotation): PsiAnnotation {
        val lastAnnotation = modifierList.annotations.lastOrNull()

        val qualifiedName = psiAnnotation.qualifiedName
        // These names feed the comparator, which picks the existing annotation that the new one
        // should follow.
        val annotationFqns = modifierList.annotations.mapNotNull { it.qualifiedName }
        val comparator = SpringAnnotationComparator.getInstance(project)
        val anchorAnnotationFqn = if (qualifiedName != null) {
            comparator.getAnchorAnnotationFqn(qualifiedName, annotationFqns)
        } else null
        // If the anchor name is not found, fall back: annotations the comparator knows get a null
        // anchor, and others go after the last annotation. That last annotation is itself null
        // when the list is empty.
        val anchorAnnotation = anchorAnnotationFqn?.let {
            modifierList.findAnnotation(it)
        } ?: if (comparator.isContainAnnotation(qualifiedName)) {
            null
        } else lastAnnotation

        // PsiElement.addAfter with a null anchor inserts the annotation as the first child.
        val createdAnn = modifierList.addAfter(psiAnnotation, anchorAnnotation)
        javaCodeStyleManager.shortenClassReferences(createdAnn)

        return createdAnn as PsiAnnotation
    }

    private fun psiExpression(value: Any?, annotation: PsiAnnotation): PsiAnnotationMemberValue {
        when (value) {
            is String -> return if (value.startsWith("@")) {
                psiElementFactory.createAnnotationFromText(value, annotation)
            } else {
                psiElementFactory.createExpressionFromText(value, annotation)
            }
            is Collection<*> -> {
                // A one-element collection is unwrapped. For example, listOf("\"a\"") yields "a"
                // rather than {"a"}.
                if (value.size == 1) {
                    return psiExpression(value.first(), annotation)
                }

                // An empty collection stays as "{}".
                val arrayInitializer = psiElementFactory.createExpressionFromText("{}", annotation)
                val firstElement = value.firstOrNull()
                if (firstElement != null) {
                    for ((index, element) in value.withIndex()) {
                        // Every element after the first position gets a leading comma, including
                        // duplicates of the first value.
                        if (index != 0) {
                            arrayInitializer.add(psiElementFactory.commaElement())
                        }

                        arrayInitializer.add(psiExpression(element, annotation))
                    }
                }

                return arrayInitializer
            }
        }
        // Any other value uses its toString as expression text, so 5 becomes 5 and true becomes
        // true.
        return psiElementFactory.createExpressionFromText(value.toString(), annotation)
    }
}
