/*
 * Injects a bean into a class through a setter method, or through a field alone where that is
 * enough. injectBean works out the field name and type, wrapping the type in ObjectFactory for
 * prototype beans injected that way, or delegates to addLookupInjection for LOOKUP. injectField
 * creates the field. For non-Lombok Java classes it also adds or reuses a setter, annotates it for
 * autowiring and puts the qualifier on the setter parameter. For Lombok constructor classes the
 * qualifier goes on the field, and non-Java fields get neither a setter nor a qualifier.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.palette.bean.TypeInject
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.hasOneOfAnnotations
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.util.PropertyUtilBase
import com.intellij.psi.util.endOffset

class MethodBeanInjector : BeanInjector() {

    companion object {
        const val NAME = "via setter method"
    }

    override val name: String
            get() = NAME

    override val text: String
        get() = "Setter method"

    override fun injectBean(
            targetClass: PsiClass,
            beanClass: PsiClass,
            name: String,
            qualifier: String?,
            genericTypes: List<PsiType>,
            typeInject: TypeInject?,
            isPrototypeBean: Boolean,
            wrapTypeFqn: String?,
            caretOffset: Int?): PsiMember? {

        // For example, name "userService" as a prototype with OBJECT_FACTORY gives field
        // "userServiceFactory" of type ObjectFactory<bean type>.
        val fieldName = if (isPrototypeBean && typeInject == TypeInject.OBJECT_FACTORY) "${name}Factory" else name
        val beanFqn = if (isPrototypeBean && typeInject == TypeInject.OBJECT_FACTORY) "org.springframework.beans.factory.ObjectFactory<${toFqnWithParameters(beanClass, genericTypes, wrapTypeFqn)}>"
        else toFqnWithParameters(beanClass, genericTypes, wrapTypeFqn)

        if (isPrototypeBean && typeInject == TypeInject.LOOKUP) {
            return addLookupInjection(targetClass, beanClass, name, qualifier, genericTypes, wrapTypeFqn)
        }

        val offsetPredicate = caretOffset ?: getSuitableOffsetFor(targetClass, InjectFieldType.BEAN)

        // The callback receives whichever element should carry the qualifier: the field for Lombok
        // classes, or the setter's first parameter otherwise.
        val member = injectField(targetClass, fieldName, beanFqn, caretOffset) { beanParam ->
            addQualifierAnnotation(qualifier, beanParam, targetClass)
        } ?: return null

        // In the ObjectFactory case the caller gets the generated getter method, not the field.
        return if (isPrototypeBean && typeInject == TypeInject.OBJECT_FACTORY) {
            addFactoryGetterMethod(name, targetClass, beanClass, fieldName, genericTypes, wrapTypeFqn)
        } else member
    }


    /**
     * Returns the field, or null when no TemplateHelper exists for the class or the field cannot
     * be created.
     */
    private fun injectField(targetClass: PsiClass,
                            fieldName: String,
                            fieldFqn: String,
                            caretOffset: Int?,
                            fieldProcessor: (PsiElement) -> Unit)
            : PsiMember? {

        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null

        // Classes with these Lombok annotations get their constructors generated, so only the
        // field is created and no setter is added.
        val isLombokClass = targetClass.hasOneOfAnnotations("lombok.RequiredArgsConstructor",
                "lombok.AllArgsConstructor")

        return if (isLombokClass) {
            val field = templateHelper.getOrCreateClassField(fieldName,
                    fieldFqn, targetClass, true, caretOffset)

            field?.apply {
                fieldProcessor(this)
            }

        } else {

            val field = templateHelper.getOrCreateClassField(fieldName, fieldFqn,
                    targetClass, offset = caretOffset) as? PsiField ?: return null


            // Non-Java fields are returned as they are, without a setter and without the qualifier
            // callback running.
            if (field.language != JavaLanguage.INSTANCE) return field

            // The setter goes after the last method, else after the last field, else after the new
            // field itself, with one added when inserting.
            val offset = targetClass.methods.lastOrNull()?.endOffset ?: targetClass.fields.lastOrNull()?.endOffset ?: field.endOffset
            val setter = PropertyUtilBase.generateSetterPrototype(field, targetClass).let { generatedSetter ->
                val existingMethod = getExistingMethod(generatedSetter.name, targetClass)
                if (existingMethod == null) {
                    templateHelper.addElementToClass(targetClass, generatedSetter, offset + 1) as? PsiMember
                            ?: return null
                } else existingMethod
            }

            // Autowiring is added to the setter whether it was just generated or already existed.
            addAutowiredAnnotation(setter, targetClass)
            (setter as? PsiMethod)?.parameterList?.getParameter(0)?.apply {
                fieldProcessor(this)
            }

            templateHelper.shortenReferences(setter)

            // The field, not the setter, is the member returned to injectBean.
            field
        }
    }


}
