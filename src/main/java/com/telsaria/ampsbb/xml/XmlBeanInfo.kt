/*
 * A BeanInfo for a bean declared by an XML tag, holding the tag, the bean name and the fully
 * qualified class name. Most other members fall back to BeanInfo's defaults or fixed values.
 */
package com.telsaria.ampsbb.xml

import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.BeanType
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag

class XmlBeanInfo(val xmlTag: XmlTag, override val beanName: String, override val beanFqn: String) :
    BeanInfo {

    val project = xmlTag.project

    override val navigationElement: PsiElement?
        get() = super.navigationElement

    override val type: BeanType = BeanType.BEAN

    override val beanClass: PsiClass?
        get() = JavaPsiFacade.getInstance(project).findClass(beanFqn, GlobalSearchScope.allScope(project))

    /**
     * Starts as null, and only this class may assign it.
     */
    override var initMethod: PsiMethod? = null
        private set

    override val isPrimary: Boolean
        get() = super.isPrimary

    override val typeArguments: List<PsiType> = emptyList()

    override fun beanPsiTypeWithGenerics(project: Project): PsiType? {
        return super.beanPsiTypeWithGenerics(project)
    }

    override var isSkipped: Boolean = false

    override var namedBean: Boolean = false
        private set
}
