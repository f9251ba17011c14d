/*
 * Exposes a KafkaTemplate bean's name and its key and value types, built from a BeanInfo, plus a
 * check of whether a sent object's type fits the value type.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiType
import com.intellij.psi.util.InheritanceUtil

interface KafkaTemplateBeanInfo {
    val name: String
    val keyType: PsiType?
    val valueType: PsiType?

    companion object {
        fun fromBeanInfo(beanInfo: BeanInfo): KafkaTemplateBeanInfo {
            return KafkaTemplateBeanInfoAdapter(beanInfo)
        }
    }
}

/**
 * Returns null rather than false when the value type is unknown.
 */
fun KafkaTemplateBeanInfo.isAcceptableType(sendingObjectType: PsiType): Boolean? {
    val valueType = valueType ?: return null
    return InheritanceUtil.isInheritor(sendingObjectType, valueType.canonicalText)
}
