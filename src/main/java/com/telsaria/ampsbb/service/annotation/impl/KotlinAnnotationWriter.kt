/*
 * Edits Kotlin source annotations that reach it as light-class PSI wrappers (PsiAnnotation,
 * PsiModifierListOwner). The public methods unwrap a light annotation to its kotlinOrigin
 * KtAnnotationEntry and rewrite its argument list. The replacement entries, arguments and
 * expressions are parsed from text by one shared KtPsiFactory. appendArrayValue extends an
 * existing array literal, wraps a single existing value into a literal, or falls back to
 * setAnnotationValue. Adding an annotation goes through a private overload that resolves the
 * Kotlin declaration behind the target and returns the inserted entry as a PsiAnnotation, or null
 * when no declaration matches.
 */
package com.telsaria.ampsbb.service.annotation.impl

import com.telsaria.ampjpb.backend.kotlin.addOrReplaceArgument
import com.telsaria.ampjpb.backend.kotlin.findArgument
import com.telsaria.ampjpb.util.hasAttributes
import com.telsaria.ampsbb.service.annotation.AnnotationWriter
import com.telsaria.ampsbb.util.addAnnotation
import com.telsaria.ampsbb.util.toKtModifierListOwner
import com.telsaria.ampsbb.util.toPsiAnnotation
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiModifierListOwner
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.asJava.elements.KtLightField
import org.jetbrains.kotlin.asJava.elements.KtLightMethod
import org.jetbrains.kotlin.asJava.elements.KtLightParameter
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtCollectionLiteralExpression
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.kotlin.psi.KtValueArgumentList
import org.jetbrains.kotlin.psi.buildExpression

class KotlinAnnotationWriter(val project: Project) : AnnotationWriter {

    /**
     * Shared by every method to build annotation entries, call arguments and expressions from
     * source text.
     */
    private val ktPsiFactory = KtPsiFactory(project, markGenerated = false)

    override fun addAnnotation(methodOrClass: PsiModifierListOwner, targetAnn: PsiAnnotation): PsiAnnotation? {
        // Returns null when the annotation is not a light wrapper over a Kotlin annotation entry,
        // so only Kotlin-backed annotations can be copied.
        val entry = (targetAnn as? KtLightElement<*, *>)?.kotlinOrigin as? KtAnnotationEntry ?: return null
        return addAnnotation(methodOrClass, entry)
    }

    override fun addAnnotation(methodOrClass: PsiModifierListOwner, annotationFqn: String): PsiAnnotation? {
        // Prefixes "@" only when it is absent, so "com.x.Foo" and "@com.x.Foo" both parse, and
        // text with arguments such as "@Foo(1)" is accepted as is.
        val annotationText = if (annotationFqn.startsWith("@")) annotationFqn else "@$annotationFqn"
        val annotationEntry = ktPsiFactory.createAnnotationEntry(annotationText)
        return addAnnotation(methodOrClass, annotationEntry)
    }

    override fun setAnnotationValue(annotation: PsiAnnotation, attributeName: String?, value: Any?) {
        when (val ktAnnotation = (annotation as? KtLightElement<*, *>)?.kotlinOrigin) {
            is KtAnnotationEntry -> {
                val attributeArgument = ktAnnotation.findArgument(attributeName)

                // A null value, a value whose toString is empty, and an empty collection all
                // remove the attribute instead of writing it.
                if (value?.toString().isNullOrEmpty()
                        || ((value is Collection<*>) && value.isEmpty())) {
                    if (attributeArgument != null) {
                        ktAnnotation.valueArgumentList?.removeArgument(attributeArgument)
                    }
                    // Drops the now-empty parentheses, so @Foo(a = 1) becomes @Foo rather than
                    // @Foo().
                    if (ktAnnotation.valueArgumentList?.arguments?.isEmpty() == true) {
                        ktAnnotation.valueArgumentList!!.delete()
                    }
                } else if (value is Collection<*>) {
                    val firstValue = value.firstOrNull()
                    // Each item's toString is parsed as a Kotlin expression, so string items must
                    // already carry quotes: items "\"a\"" and "\"b\"" give ["a", "b"].
                    val newExpression = ktPsiFactory.buildExpression {
                        appendFixedText("[")
                        if (firstValue != null) {
                            value.forEachIndexed { index, item ->
                                if (index > 0) {
                                    appendFixedText(", ")
                                }
                                appendExpression(createExpression(item.toString()))
                            }
                        }
                        appendFixedText("]")
                    }
                    // A named argument keeps its name and only its expression is swapped. A
                    // positional or missing argument is rebuilt as a named one, using "value" when
                    // attributeName is null.
                    if (attributeArgument?.argumentName != null) {
                        replaceAttributeArgument(attributeArgument, newExpression)
                    } else {
                        val newArgument = ktPsiFactory.createArgument(
                            newExpression,
                            Name.identifier(attributeName ?: "value")
                        )
                        if (attributeArgument != null) {
                            attributeArgument.replace(newArgument)
                        } else {
                            val valueArgumentList = ktAnnotation.valueArgumentList
                                ?: ktAnnotation.add(ktPsiFactory.createCallArguments("()")) as KtValueArgumentList
                            valueArgumentList.addArgument(newArgument)
                        }
                    }
                } else {
                    // Scalars are written as their toString text, so a string value must include
                    // its own quotes to become a string literal.
                    ktAnnotation.addOrReplaceArgument(attributeName, value?.toString())
                }
            }
        }
    }

    override fun appendArrayValue(annotation: PsiAnnotation, attributeName: String, value: String) {
        when (val ktAnnotation = (annotation as? KtLightElement<*, *>)?.kotlinOrigin) {
            is KtAnnotationEntry -> {
                val attributeArgument = ktAnnotation.findArgument(attributeName)
                val existingValue = attributeArgument?.argumentExpression
                // Copies every existing item followed by ", " and then adds the new text, so [a,
                // b] plus c gives [a, b, c].
                if (existingValue is KtCollectionLiteralExpression) {
                    val newExpression = ktPsiFactory.buildExpression {
                        appendFixedText("[")
                        existingValue.innerExpressions.forEach { item ->
                            appendExpression(item)
                            appendFixedText(", ")
                        }
                        appendExpression(createExpression(value))
                        appendFixedText("]")
                    }
                    replaceAttributeArgument(attributeArgument!!, newExpression)
                } else if (existingValue != null) {
                    // A single non-array value is wrapped together with the new one, so a plus c
                    // gives [a, c].
                    val newArrayExpression = ktPsiFactory.buildExpression {
                        appendFixedText("[")
                        appendExpression(existingValue)
                        appendFixedText(", ")
                        appendExpression(createExpression(value))
                        appendFixedText("]")
                    }
                    if (attributeArgument!!.argumentName != null) {
                        replaceAttributeArgument(attributeArgument, newArrayExpression)
                    } else {
                        // When value is the only attribute and was passed positionally, the new
                        // text is added as one more positional argument, turning @Foo(a) into
                        // @Foo(a, c).
                        if (attributeName == "value" && annotation.attributes.size == 1) {
                            val arguments = ktPsiFactory.createCallArguments("($value)").arguments
                            val appendArg = arguments.first()
                            ktAnnotation.valueArgumentList?.addArgument(appendArg)
                        } else {
                            // Otherwise the positional argument is replaced by a named one, as in
                            // attributeName = [a, c].
                            val newArgument =
                                ktPsiFactory.createArgument(newArrayExpression, Name.identifier(attributeName))
                            attributeArgument.replace(newArgument)
                        }
                    }
                } else if (attributeName == "value" && !annotation.hasAttributes()) {
                    setAnnotationValue(annotation, null, value)
                } else {
                    // Wrapped in brackets as text, so c becomes "[c]" and is written as a scalar
                    // expression.
                    setAnnotationValue(annotation, attributeName, "[$value]")
                }
            }
        }
    }

    private fun createExpression(newValue: String): KtExpression {
        return ktPsiFactory.createExpression(newValue)
    }

    private fun replaceAttributeArgument(attributeArgument: KtValueArgument, newExpression: KtExpression) {
        // Keeps the argument's name and position. Nothing changes if the argument has no
        // expression.
        attributeArgument.argumentExpression?.replace(newExpression)
    }

    private fun addAnnotation(methodOrClass: PsiModifierListOwner, annotationEntry: KtAnnotationEntry): PsiAnnotation? {
        // The shared helper is tried first. After that, the light-element kinds are tried in order
        // (method, class, field, parameter), and the first entry that is added wins.
        methodOrClass.toKtModifierListOwner()?.let { return it.addAnnotation(annotationEntry) }

        var entry = ((methodOrClass as? KtLightMethod)?.kotlinOrigin as? KtFunction)?.addAnnotationEntry(annotationEntry)
        if (entry == null) {
            entry = ((methodOrClass as? KtLightClass)?.kotlinOrigin as? KtClass)?.addAnnotationEntry(annotationEntry)
        }
        if (entry == null) {
            // A light field may come from a property or a constructor parameter, so its origin is
            // matched as KtCallableDeclaration.
            entry = ((methodOrClass as? KtLightField)?.kotlinOrigin as? KtCallableDeclaration)?.addAnnotationEntry(
                annotationEntry
            )
        }
        if (entry == null) {
            entry = ((methodOrClass as? KtLightParameter)?.kotlinOrigin as? KtParameter)?.addAnnotationEntry(
                annotationEntry
            )
        }
        // Converts the inserted entry back to a PsiAnnotation, and gives null when no declaration
        // kind matched.
        return entry?.toPsiAnnotation()
    }
}
