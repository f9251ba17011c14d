/*
 * Per-language extension point that supplies the live template used to insert a new Kafka topic.
 */
package com.telsaria.ampsbb.kafka

import com.intellij.codeInsight.template.Template
import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension

interface KafkaLanguageFacade {

    companion object : LanguageExtension<KafkaLanguageFacade>("com.telsaria.ampsbb.kafka.languageFacade") {
        /**
         * Delegates to the extension lookup and returns null when no facade is registered for the
         * language.
         */
        override fun forLanguage(l: Language): KafkaLanguageFacade? = super.forLanguage(l)
    }

    val newTopicTemplate: Template
}
