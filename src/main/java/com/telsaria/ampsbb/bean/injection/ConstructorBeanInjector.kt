/*
 * Adds a bean dependency to a target class through constructor injection and returns the created
 * or reused member, or null when no edit could be made. injectBean picks the strategy: a lookup
 * method for prototype beans with LOOKUP, an ObjectFactory field plus a getter for prototype beans
 * with OBJECT_FACTORY, otherwise a plain field of the bean type. injectField chooses how that
 * field is wired: when Lombok's RequiredArgsConstructor or AllArgsConstructor is present or gets
 * added, it only adds a field; otherwise it edits a constructor. A callback receives the new field
 * or reused parameter and adds the qualifier annotation.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.palette.bean.TypeInject
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.hasOneOfAnnotations
import com.intellij.codeInsight.intention.impl.FieldFromParameterUtils
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable
import com.siyeh.ig.psiutils.VariableAccessUtils
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.toUElement

class ConstructorBeanInjector : BeanInjector() {
    override val text: String get() = "Constructor"
    override val name: String get() = NAME

    companion object {
        const val NAME = "via constructor"
    }

    override fun injectBean(targetClass: PsiClass,
                            beanClass: PsiClass,
                            name: String,
                            qualifier: String?,
                            genericTypes: List<PsiType>,
                            typeInject: TypeInject?,
                            isPrototypeBean: Boolean,
                            wrapTypeFqn: String?,
                            caretOffset: Int?): PsiMember? {
        // Null here aborts before any edit, since every later step needs the helper.
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null

        // Lookup injection skips field creation entirely; its result is returned as is.
        if (isPrototypeBean && typeInject === TypeInject.LOOKUP) {
            return addLookupInjection(targetClass, beanClass, name, qualifier, genericTypes, wrapTypeFqn)
        }

        // Example: with name "foo" and OBJECT_FACTORY on a prototype bean Foo, the field is
        // "fooFactory" typed ObjectFactory<Foo>; in every other case the field is "foo" typed with
        // the bean's own FQN, generics and wrap type.
        val beanFqn = when {
            isPrototypeBean && typeInject === TypeInject.OBJECT_FACTORY -> {
                "org.springframework.beans.factory.ObjectFactory<" +
                    "${toFqnWithParameters(beanClass, genericTypes, wrapTypeFqn)}>"
            }
            else -> toFqnWithParameters(beanClass, genericTypes, wrapTypeFqn)
        }
        val fieldName = when {
            isPrototypeBean && typeInject === TypeInject.OBJECT_FACTORY -> "${name}Factory"
            else -> name
        }
        // Any element injectField passes on gets the qualifier annotation; a null result aborts
        // the whole injection.
        val bean = injectField(targetClass, fieldName, beanFqn, caretOffset, type = BeanInjector.InjectFieldType.BEAN) {
            addQualifierAnnotation(qualifier, it, targetClass)
        } ?: return null
        // In the factory case the caller receives the getter built over the factory field rather
        // than the member injectField returned.
        return when {
            isPrototypeBean && typeInject === TypeInject.OBJECT_FACTORY -> {
                addFactoryGetterMethod(name, targetClass, beanClass, fieldName, genericTypes, wrapTypeFqn) as PsiMember
            }
            else -> templateHelper.shortenReferences(bean) as PsiMember
        }
    }

    /**
     * Returns the field in the Lombok paths but the constructor in the constructor-editing path;
     * the offset is the caret when given, else getSuitableOffsetFor.
     */
    private fun injectField(targetClass: PsiClass, fieldName: String, fieldFqn: String, caretOffset: Int? = null,
                            isFinal: Boolean = true, type: BeanInjector.InjectFieldType? = null, fieldProcessor: (PsiElement) -> Unit): PsiMember? {
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null

        // Lombok generates the constructor from the fields, so only a field is added.
        if (targetClass.hasOneOfAnnotations("lombok.RequiredArgsConstructor", "lombok.AllArgsConstructor")) {
            val offset = caretOffset ?: getSuitableOffsetFor(targetClass, type)
            return templateHelper.getOrCreateClassField(fieldName, fieldFqn, targetClass, isFinal, offset)?.apply {
                fieldProcessor(this)
            }
        }
        // Adds RequiredArgsConstructor first, then follows the same field-only route.
        if (shouldInjectWithLombokAnnotation(targetClass)) {
            targetClass.annotateWithRequiredArgsConstructor()
            val offset = caretOffset ?: getSuitableOffsetFor(targetClass, type)
            return templateHelper.getOrCreateClassField(fieldName, fieldFqn, targetClass, isFinal, offset)?.apply {
                fieldProcessor(this)
            }
        }
        // Keeps physical constructors plus non-physical ones whose text starts with "(".
        val constructors = targetClass.constructors.filter { it.isPhysical || it.text.startsWith("(") }
        // One constructor is used as is; among several, the first with Autowired wins; with none,
        // an empty one is created. If several exist and none is Autowired, the first is chosen and
        // annotated; if nothing is found or created, the method returns null.
        val existingConstructor = (if (constructors.isNotEmpty()) {
                    val isOnlyOneConstructor = constructors.size == 1
                    constructors.firstOrNull {
                        isOnlyOneConstructor || it.hasAnnotation("org.springframework.beans.factory.annotation.Autowired")
                    }
                } else {
                    templateHelper.createEmptyConstructor(targetClass)
                })
                // no suitable constructor found: use the first one and mark it as autowired
                ?: constructors.firstOrNull()?.also {
                    addAutowiredAnnotation(it, targetClass)
                }
                ?: return null

        // A parameter matches only when its type text equals fieldFqn and its name equals
        // fieldName.
        val existingParameter = (existingConstructor.toUElement() as? UMethod)
                ?.uastParameters
                ?.firstOrNull {
                    it.typeReference?.type?.equalsToText(fieldFqn) == true
                            && (it.javaPsi as? PsiVariable)?.name == fieldName
                }
        when {
            // A matching parameter is reused instead of adding a duplicate.
            existingParameter != null -> {
                createFieldAndAddAssignmentIfParamNotUsed(targetClass, existingParameter, isFinal, fieldProcessor)
            }
            else -> {
                // A non-physical constructor cannot be edited, so a new empty one is created and
                // gets the parameter.
                val effectiveConstructor = if (!existingConstructor.isPhysical) {
                    templateHelper.createEmptyConstructor(targetClass) ?: return null
                } else {
                    existingConstructor
                }
                val offset = caretOffset ?: getSuitableOffsetFor(targetClass, type)
                // Adds field, parameter and assignment together; the callback receives the new
                // field.
                templateHelper.addClassFieldWithConstructorInitialization(effectiveConstructor, fieldName, fieldFqn, offset)?.apply {
                    fieldProcessor(this)
                }
            }
        }
        return existingConstructor
    }

    /**
     * Acts only on Java constructor parameters; the callback gets the parameter, and only when a
     * field and assignment were actually created.
     */
    private fun createFieldAndAddAssignmentIfParamNotUsed(psiClass: PsiClass, uParameter: UParameter, isFinal: Boolean = true, fieldProcessor: (PsiElement) -> Unit) {
        val javaPsi = uParameter.javaPsi as? PsiParameter
        if (javaPsi == null || !javaPsi.language.isKindOf(JavaLanguage.INSTANCE)) {
            return
        }
        val declarationScope = javaPsi.declarationScope
        val psiMethod = declarationScope as? PsiMethod
        if (psiMethod != null && psiMethod.isConstructor) {
            // A parameter the body already references is left alone.
            if (!VariableAccessUtils.variableIsUsed(javaPsi, psiMethod.body)) {
                val type = FieldFromParameterUtils.getSubstitutedType(javaPsi)
                if (type != null) {
                    val available = FieldFromParameterUtils.isAvailable(javaPsi, type, psiClass, false)
                    if (available) {
                        val expression = FieldFromParameterUtils.createFieldAndAddAssignment(psiClass.project, psiClass, psiMethod,
                                javaPsi, type, javaPsi.name, false, isFinal)
                        if (expression != null) {
                            fieldProcessor(javaPsi)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the class has no UDeclaration or no AnnotationAppender exists for it.
     */
    private fun PsiClass.annotateWithRequiredArgsConstructor() {
        (toUElement() as? UDeclaration)
                ?.let {
                    AnnotationAppender.getInstance(this)
                            ?.append(it, arrayOf(AnnotationInfo("lombok.RequiredArgsConstructor")))
                }
    }

    /**
     * All four checks must pass: Java source, the Lombok setting enabled, RequiredArgsConstructor
     * resolvable in the class's scope, and no constructors.
     */
    private fun shouldInjectWithLombokAnnotation(targetClass: PsiClass): Boolean {
        val project = targetClass.project
        if (targetClass.language != JavaLanguage.INSTANCE) {
            return false
        }
        if (!IocStateComponentProvider.getIocState(project).useLombokConstructorAnnotation) {
            return false
        }
        if (JavaPsiFacade.getInstance(project)
                        .findClass("lombok.RequiredArgsConstructor", targetClass.resolveScope) == null) {
            return false
        }
        // Any explicit constructor makes this false, sending the class down the
        // constructor-editing path.
        return targetClass.constructors.isEmpty()
    }

}
