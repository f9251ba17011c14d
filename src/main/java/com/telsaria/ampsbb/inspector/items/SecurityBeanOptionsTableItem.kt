package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType

/**
 * PropertyTableItem that implements this is based on Bean, based on security class
 */
interface SecurityBeanOptionsTableItem {
    /**
     * Gives the types and names an item needs to create a security-related bean.
     */
    fun getConfigurationPsiClass(): PsiClass?
    fun getBeanPsiClassType(): PsiClassType?
    fun getNewClassName(): String?
    fun setBeanCreationModel(value: BeanCreatorModel)
}
