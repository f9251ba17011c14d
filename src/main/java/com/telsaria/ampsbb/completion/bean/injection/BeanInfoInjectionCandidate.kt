/*
 * Wraps a BeanInfo as an injection candidate whose class, short name and package tail text are
 * computed lazily on first access.
 */
package com.telsaria.ampsbb.completion.bean.injection

import com.telsaria.ampintellij.util.calculatePackageName
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.bean.injection.BeanInjectionCandidate
import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiClass
import javax.swing.Icon

class BeanInfoInjectionCandidate(val beanInfo: BeanInfo) : BeanInjectionCandidate {

    override val psiClass: PsiClass by lazy {
        beanInfo.beanClass!!
    }

    override val name: String by lazy {
        // Keeps the text after the last dot, so "a.b.OrderService" gives "OrderService"; a name
        // with no dot stays whole.
        beanInfo.beanName.substringAfterLast(".")
    }

    override val icon: Icon = JpaIcons.SpringData.Autowire

    override val tailText: String by lazy { " " + psiClass.calculatePackageName() }
}
