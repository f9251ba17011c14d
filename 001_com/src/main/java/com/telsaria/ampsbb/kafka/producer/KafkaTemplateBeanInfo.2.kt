package com.telsaria.ampsbb.kafka.producer

import com.intellij.psi.PsiType
import com.intellij.psi.util.InheritanceUtil

fun KafkaTemplateBeanInfo.isAcceptableType(sendingObjectType: PsiType): Boolean? {
    // Null means the bean's value type is unknown, so acceptability can't be decided; it is
    // distinct from false.
    val valueType = valueType ?: return null
    return InheritanceUtil.isInheritor(sendingObjectType, valueType.canonicalText)
}
