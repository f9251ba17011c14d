/*
 * Adds writing to KafkaPropertiesMethod. setPropertyValue passes a key and an annotation value to
 * the KafkaCodeEditUtils instance that was looked up for the method at construction.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampsbb.kafka.configuration.KafkaCodeEditUtils
import com.intellij.psi.PsiMethod

class KafkaMutablePropertiesMethod(psiMethod: PsiMethod) : KafkaPropertiesMethod(psiMethod) {

    private val configurationService = KafkaCodeEditUtils.getInstance(psiMethod)

    fun setPropertyValue(key: String, value: AnnotationParameter) {
        // If getInstance found no instance, this call does nothing.
        configurationService?.setConfigurationProperty(this, key, value)
    }

}
