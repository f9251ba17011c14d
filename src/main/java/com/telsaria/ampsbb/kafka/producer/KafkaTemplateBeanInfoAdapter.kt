/*
 * Maps a BeanInfo's name and its first two type arguments to key and value types; an absent
 * argument gives null.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiType

class KafkaTemplateBeanInfoAdapter(private val beanInfo: BeanInfo) : KafkaTemplateBeanInfo {
    override val name: String
        get() = beanInfo.beanName
    override val keyType: PsiType?
        get() = beanInfo.typeArguments.getOrNull(0)
    override val valueType: PsiType?
        get() = beanInfo.typeArguments.getOrNull(1)
}
