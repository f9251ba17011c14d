package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiType

interface KafkaTemplateBeanInfo {
    val name: String
    val keyType: PsiType?
    val valueType: PsiType?

    companion object {
        // Wraps the bean info without copying it, so every read reflects the current bean data.
        fun fromBeanInfo(beanInfo: BeanInfo): KafkaTemplateBeanInfo {
            return KafkaTemplateBeanInfoAdapter(beanInfo)
        }
    }
}
