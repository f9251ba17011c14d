/*
 * Java facade that resolves the new-topic live template by its id on each access, without caching.
 */
package com.telsaria.ampsbb.kafka

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.TemplateSettings

class KafkaLanguageFacadeJava : KafkaLanguageFacade {
    override val newTopicTemplate: Template get() = TemplateSettings.getInstance().getTemplateById("amplicode.kafka.newtopic.java")
}
