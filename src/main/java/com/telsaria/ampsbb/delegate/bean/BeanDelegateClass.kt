/*
 * Wraps a bean's BeanInfo as a delegate class whose display name can include the bean name.
 */
package com.telsaria.ampsbb.delegate.bean

import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiClass

class BeanDelegateClass(
        val beanInfo: BeanInfo,
        val withBeanInfo: Boolean = false
) : PsiDelegateClass(beanInfo.beanClass!!, BeanDelegateExtension.GROUP) {
    override val name = beanName(beanInfo)

    private fun beanName(beanInfo: BeanInfo): String {
        // With withBeanInfo set and a named bean, a class Foo named fooBean shows as "Foo
        // (fooBean)"; otherwise only the class name is shown.
        return if (withBeanInfo && beanInfo.namedBean) {
            "${beanInfo.beanClass?.name} (${beanInfo.beanName})"
        } else {
            beanInfo.beanClass?.name ?: ""
        }
    }
}
