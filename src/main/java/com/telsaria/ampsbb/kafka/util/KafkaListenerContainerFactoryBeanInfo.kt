/*
 * Holds a bean together with the key and value types of its consumer factory, and resolves each
 * type to its class. The result is null when the type is not a class type.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTypesUtil

data class KafkaListenerContainerFactoryBeanInfo(val beanInfo: BeanInfo,
                                                 val keyType: PsiType,
                                                 val valType: PsiType) {
    fun keyClass(): PsiClass? = PsiTypesUtil.getPsiClass(keyType)
    fun valClass(): PsiClass? = PsiTypesUtil.getPsiClass(valType)
}
