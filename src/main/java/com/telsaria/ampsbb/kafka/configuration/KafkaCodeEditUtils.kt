/*
 * Declares the Kafka code edits that a language implementation must provide. The companion object
 * is a HLanguageService.Provider keyed by this class, and callers obtain an implementation through
 * it.
 */
package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaMutablePropertiesMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

abstract class KafkaCodeEditUtils : HLanguageService {
    companion object : HLanguageService.Provider<KafkaCodeEditUtils>(KafkaCodeEditUtils::class.java)

    abstract fun setConfigurationProperty(
        propertiesMethod: KafkaMutablePropertiesMethod,
        key: String,
        value: AnnotationParameter?
    )

    /**
     * needWrap defaults to true, so a plain value is quoted as a string literal unless the caller
     * opts out.
     */
    abstract fun setListenerProperty(
        listenerMethod: PsiMethod,
        propertyName: String,
        propertyValue: String?,
        needWrap: Boolean = true
    )

    abstract fun injectKafkaListener(psiClass: PsiClass, containerFactoryName: String, typeQName: String)

}
