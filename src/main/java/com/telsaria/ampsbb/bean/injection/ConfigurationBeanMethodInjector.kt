/*
 * Injects a bean as a new parameter of a bean-producing method instead of as a field. injectBean
 * chooses the parameter type and name: a prototype bean with LOOKUP goes to addLookupInjection,
 * and one with OBJECT_FACTORY is wrapped in ObjectFactory. injectField then adds the parameter
 * unless a matching one exists, applies the qualifier, and reformats the method, after which
 * references are shortened. The member returned is the method itself.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.palette.bean.TypeInject
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.reformat
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable
import com.intellij.psi.util.endOffset
import org.jetbrains.uast.UMethod

class ConfigurationBeanMethodInjector(val uMethod: UMethod) : BeanInjector() {

    override val name: String
        get() = NAME

    override val text: String = "Bean method"

    override fun injectBean(
        targetClass: PsiClass,
        beanClass: PsiClass,
        name: String,
        qualifier: String?,
        genericTypes: List<PsiType>,
        typeInject: TypeInject?,
        isPrototypeBean: Boolean,
        wrapTypeFqn: String?,
        caretOffset: Int?
    ): PsiMember? {
        // Without a TemplateHelper for the target class nothing can be written, so null is
        // returned before any change.
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null
        if (isPrototypeBean && typeInject == TypeInject.LOOKUP) {
            return addLookupInjection(targetClass, beanClass, name, qualifier, genericTypes, wrapTypeFqn)
        }
        // For example, bean type Foo named "foo" with OBJECT_FACTORY becomes parameter
        // "fooFactory" of type ObjectFactory<Foo>.
        val beanFqn = if (isPrototypeBean && typeInject == TypeInject.OBJECT_FACTORY) {
            "org.springframework.beans.factory.ObjectFactory<${
                beanClass.toFqnWithParameters(genericTypes, wrapTypeFqn)
            }>"
        } else {
            beanClass.toFqnWithParameters(genericTypes, wrapTypeFqn)
        }
        val fieldName = if (isPrototypeBean && typeInject == TypeInject.OBJECT_FACTORY) {
            "${name}Factory"
        } else {
            name
        }
        val member = injectField(targetClass, fieldName, beanFqn) {
            addQualifierAnnotation(qualifier, it, targetClass)
        } ?: return null
        // Fully qualified type names written into the signature are shortened in the returned
        // method.
        return templateHelper.shortenReferences(member) as PsiMember
    }

    private fun injectField(
        targetClass: PsiClass,
        fieldName: String,
        fieldFqn: String,
        fieldProcessor: (PsiElement) -> Unit
    ): PsiMember? {
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null
        // A parameter counts as existing only if both its type text and its name match; the same
        // type under another name still gets a new parameter.
        val existsParam = uMethod.uastParameters.find {
            val type = it.typeReference?.type
            type != null
                    && type.equalsToText(fieldFqn)
                    && (it.javaPsi as? PsiVariable)?.name == fieldName
        }

        if (existsParam == null) {
            val psiMethod = uMethod.javaPsi
            // Only methods whose navigation element is physical source are edited; otherwise null
            // is returned and nothing changes.
            if (!psiMethod.navigationElement.isPhysical) return null
            val suitableOffset = getSuitableOffsetFor(psiMethod, InjectFieldType.BEAN)
            // The new parameter is anchored at the first parameter ending after the suitable offset
            val anchor = if (suitableOffset != null) {
                var parameter: PsiParameter? = null
                for (param in psiMethod.parameterList.parameters) {
                    if (param.endOffset > suitableOffset) {
                        parameter = param
                        break
                    }
                }
                parameter
            } else {
                // With no suitable offset the anchor is null, and the placement is left to
                // addParameterToMethodSignature.
                null
            }
            val createdParameter = templateHelper.addParameterToMethodSignature(
                psiMethod,
                fieldName,
                fieldFqn,
                anchor
            )
            if (createdParameter != null) {
                // The qualifier annotation is added only to a newly created parameter; an existing
                // matching parameter is left as it is.
                fieldProcessor.invoke(createdParameter)
            }
            psiMethod.reformat()
        }

        // The method is returned whether a parameter was added or an existing one matched.
        return uMethod.javaPsi as PsiMember
    }

    companion object {
        const val NAME = "via bean method"
    }
}
