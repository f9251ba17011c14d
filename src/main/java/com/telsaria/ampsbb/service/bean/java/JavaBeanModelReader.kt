/*
 * Implements BeanModelReader for Java by finding the expression that supplies a property inside a
 * bean factory method, using the JavaBeanModelUtils lookups, and wrapping that expression through
 * PsiValueProvider.
 */
package com.telsaria.ampsbb.service.bean.java

import com.telsaria.ampsbb.service.bean.BeanModelReader
import com.telsaria.ampsbb.type.PsiValueHolder
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

class JavaBeanModelReader(val project: Project) : BeanModelReader {


    override fun readValue(psiMethod: PsiMethod, beanClass: PsiClass, propertyName: String): PsiValueHolder? {
        val tempConstructorValueHolder = JavaBeanModelUtils.findConstructorPropertySetter(psiMethod, propertyName)
        var expressionNode: PsiElement? = null

        // A setter call on the returned variable takes precedence over the constructor argument.
        // For a constructor parameter named port, `Foo foo = new Foo(1); foo.setPort(2); return
        // foo;` yields the 2.
        val propertySetter = JavaBeanModelUtils.findExistPropertySetter(psiMethod, propertyName)
        if (propertySetter != null) {
            expressionNode = JavaBeanModelUtils.readMethodValue(propertySetter)
        }

        if (expressionNode == null) {
            expressionNode = tempConstructorValueHolder
        }

        return if (expressionNode != null) {
            return PsiValueProvider.resolvedValueWithHolder(expressionNode)
        } else {
            null
        }
    }
}
