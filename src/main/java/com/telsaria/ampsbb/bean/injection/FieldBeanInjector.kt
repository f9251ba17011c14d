/*
 * Injects a bean into a class as an annotated field. A prototype bean requested through LOOKUP is
 * passed to the inherited lookup injection. Otherwise the template helper gets or creates the
 * field, the document is committed, and Autowired and optional qualifier annotations are added.
 * For a prototype bean requested through OBJECT_FACTORY, the field's type wraps the bean type in
 * ObjectFactory, and the result is a generated getter instead of the field.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.util.commitDocument
import com.telsaria.ampjpb.palette.bean.TypeInject
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiType

class FieldBeanInjector : BeanInjector() {
  override val name: String get() {
    return NAME
  }

  override val text: String = "Field"

  override fun injectBean(targetClass: PsiClass, beanClass: PsiClass,
                          name: String, qualifier: String?,
                          genericTypes: List<PsiType>,
                          typeInject: TypeInject?,
                          isPrototypeBean: Boolean,
                          wrapTypeFqn: String?,
                          caretOffset: Int?): PsiMember? {
    if (typeInject == TypeInject.LOOKUP && isPrototypeBean) {
      return addLookupInjection(targetClass, beanClass, name, qualifier, genericTypes, wrapTypeFqn)
    }

    val fieldFqn = if (isPrototypeBean && typeInject == TypeInject.OBJECT_FACTORY) {
      "org.springframework.beans.factory.ObjectFactory<" + toFqnWithParameters(beanClass, genericTypes, wrapTypeFqn) + ">"
    } else {
      toFqnWithParameters(beanClass, genericTypes, wrapTypeFqn)
    }
    // Without a caret offset, the field goes wherever getSuitableOffsetFor places bean fields in
    // the target class.
    val targetOffset = caretOffset ?: getSuitableOffsetFor(targetClass, InjectFieldType.BEAN)
    val newField = injectField(targetClass, name, fieldFqn, targetOffset) { field ->
      commitDocument(field)
      addAutowiredAnnotation(field, targetClass)
      addQualifierAnnotation(qualifier, field, targetClass)
    } ?: return null
    if (isPrototypeBean && typeInject == TypeInject.OBJECT_FACTORY) {
      // The getter refers to the new factory field by name, so a field without a name makes the
      // whole injection return null.
      val factoryFieldName = newField.name ?: return null
      return addFactoryGetterMethod(name, targetClass, beanClass, factoryFieldName, genericTypes, wrapTypeFqn) as PsiMember
    }
    return newField
  }

  private fun injectField(targetClass: PsiClass,
                          fieldName: String,
                          fieldFqn: String,
                          caretOffset: Int? = null,
                          fieldProcessor: (PsiElement) -> Unit): PsiMember? {
    val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null
    // A missing template helper or a failed field creation returns null before the processor runs,
    // so no annotations are added in that case.
    val field = templateHelper.getOrCreateClassField(fieldName, fieldFqn, targetClass, offset = caretOffset) ?: return null
    fieldProcessor(field)
    return field
  }

  companion object {
    const val NAME = "via field"
  }
}
