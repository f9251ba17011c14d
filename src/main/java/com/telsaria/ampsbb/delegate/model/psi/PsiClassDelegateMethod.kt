/*
 * Wraps a method of a source class as a delegate method entry, and works out its resolved return
 * type and display caption once at construction. The order of declarations matters: the source
 * class and method must be set before the return type and caption, because substitute and
 * methodCaption read them. substitute turns a type into an Fqn, finds the matching class in the
 * project, rebuilds its generic arguments and maps the result to its platform-specific form.
 * Equality and hashing depend only on the wrapped method.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.MethodGroup
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.psi.GenericsUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.psi.createSmartPointer
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

open class PsiClassDelegateMethod(override val group: MethodGroup?,
                             sourceClass: PsiClass,
                             psiMethod: PsiMethod) : DelegateMethod {

    /**
     * Throws at construction if the method has no name.
     */
    override val methodName = psiMethod.name!!

    private val sourceClassPointer = sourceClass.createSmartPointer()
    /**
     * The element is read from the pointer once here, and the class is held strongly from then on;
     * this throws if the pointer cannot give back the element.
     */
    val sourceClass: PsiClass = sourceClassPointer.element!!

    private val psiMethodPointer = psiMethod.createSmartPointer()
    val psiMethod: PsiMethod = psiMethodPointer.element!!

    /**
     * Kotlin sets properties in the order they are declared, so this line must stay below
     * sourceClass and psiMethod, which substitute reads.
     */
    val returnPsiType: PsiType = substitute(psiMethod.returnType)

    override val name: String = methodCaption()

    override fun render(textRenderer: SimpleColoredComponent,
                        baseTextAttributes: SimpleTextAttributes) {
        textRenderer.append(name, baseTextAttributes)
        textRenderer.icon = psiMethod.getIcon(0)
        textRenderer.toolTipText = SpringBundle.message("spring.delegate.viewOriginalMethodHelp")
    }

    fun fqn(psiType: PsiType?): Fqn? =
            psiType?.let { Fqn.ofType(it, psiMethod, sourceClass) }

    // Resolves the type in the context of the source class, including its generic arguments,
    // and maps the result to its platform-specific form
    fun substitute(psiType: PsiType?): PsiType {
        // Constructors have a null return type, so they resolve to void.
        if (psiType == null) {
            return PsiTypes.voidType()
        }

        val fqn = fqn(psiType) ?: return PsiTypes.voidType()

        val project = psiMethod.project

        // Types that match no class in the project are not resolved further; they are only mapped
        // to their platform form.
        val psiClass = fqn.toPsiClass(project)
                ?: return psiType.platformType()

        val type = if (psiClass.hasTypeParameters()) {
            val parameters: Array<PsiType>
            if (psiType is PsiClassType) {
                // Arguments with no Fqn are dropped, so the list can be shorter than the declared
                // type parameters; a wildcard such as ? extends Foo is replaced by its bound Foo.
                parameters = psiType.parameters.mapNotNull { fqn(it)?.toPsiType(project) }
                        .map { GenericsUtil.eliminateWildcards(it) }
                        .map { it.platformType() }
                        .toTypedArray()
            } else {
                // Types that are not class types fall back to the generic arguments recorded in
                // the Fqn, parsed from their full names.
                parameters = fqn.generics
                        .map { it.getName(true).toPsiType(project).platformType() }
                        .toTypedArray()
            }

            val elementFactory = JavaPsiFacade.getElementFactory(project)
            elementFactory.createType(fqn.toPsiClass(project)!!,
                    *parameters)
        } else {
            // A class without type parameters becomes a plain class type.
            psiClass.toPsiType()
        }

        return type.platformType()
    }

    private fun PsiType.platformType(): PsiType =
            PlatformSpecificTypeProvider.getPlatformSpecificType(sourceClass, this)

    private fun methodCaption(): String {

        val sb = StringBuilder()

        sb.append(psiMethod.name).append("(")

        sb.append(psiMethod.parameterList.parameters
                .map { substitute(it.type) }
                .map { fqn(it)!!.getName(false) }
                .joinToString(", "))
        sb.append("): ")

        // The method's own return type is checked only for null; the text comes from the cached
        // returnPsiType, which is passed through substitute a second time.
        psiMethod.returnType?.let {
            val returnType = substitute(returnPsiType)
            sb.append(fqn(returnType)?.getName(false))
            return sb.toString()
        }

        sb.append("void")
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is PsiClassDelegateMethod) return false
        // Group and source class are ignored, so wrappers of the same method from different groups
        // are equal.
        if (psiMethod != other.psiMethod) return false
        return true
    }

    override fun hashCode(): Int {
        return psiMethod.hashCode()
    }
}
