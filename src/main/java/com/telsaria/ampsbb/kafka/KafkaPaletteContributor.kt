/*
 * Decides which Kafka palette items to offer for the current file, based on the classes it
 * declares. Files without Kafka available, or that are not class owners, get no items. Spring
 * configuration classes enable the three bean-declaration items, and plain Spring components
 * enable the listener and template-usage items. A file that has both kinds of class gets all five
 * items, with the configuration items first.
 */
package com.telsaria.ampsbb.kafka

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.isSpringConfiguration
import com.telsaria.ampsbb.kafka.consumer.palette.DeclareKafkaListenerContainerFactoryBeanPaletteItem
import com.telsaria.ampsbb.kafka.consumer.palette.KafkaListenerPaletteItem
import com.telsaria.ampsbb.kafka.producer.DeclareKafkaTemplateBeanPaletteItem
import com.telsaria.ampsbb.kafka.producer.KafkaTemplatePaletteItem
import com.telsaria.ampsbb.kafka.topic.NewTopicPaletteItem
import com.telsaria.ampsbb.kafka.util.isKafkaAvailable
import com.telsaria.ampsbb.palette.BaseSpringPaletteContributor
import com.telsaria.ampsbb.palette.SpringComponentPaletteContributor
import com.intellij.psi.PsiClassOwner

class KafkaPaletteContributor : BaseSpringPaletteContributor(), SpringComponentPaletteContributor.Extension {
    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        if (!session.psiFile.isKafkaAvailable()) {
            return emptyList()
        }
        val classOwner = session.psiFile as? PsiClassOwner ?: return emptyList()
        // A null class array is treated like an empty file.
        val classes = classOwner.classes ?: return emptyList()
        val hasSpringConfigurationClasses = classes.any { it.isSpringConfiguration() }
        // Configuration classes are excluded here, so a file holding only configuration classes
        // gets just the declaration items.
        val hasSpringComponents = classes.any { InjectionUtils.isSpringComponent(it) && !it.isSpringConfiguration() }

        return buildList {
            if (hasSpringConfigurationClasses) {
                add(NewTopicPaletteItem())
                add(DeclareKafkaListenerContainerFactoryBeanPaletteItem())
                add(DeclareKafkaTemplateBeanPaletteItem())
            }
            if (hasSpringComponents) {
                val language = SourceLanguage.from(session.psiFile.language)
                // The listener item is limited to Java and Kotlin, while the template item below
                // is added for any language.
                if (language == SourceLanguage.JAVA ||
                        language == SourceLanguage.KOTLIN) {
                    add(KafkaListenerPaletteItem())
                }
                add(KafkaTemplatePaletteItem())
            }
        }
    }

    override fun getContributors(): List<PaletteContributor> {
        // Registers this contributor as its own single palette contributor.
        return listOf(this)
    }

    companion object {
        const val KAFKA_CATEGORY = "Kafka"
    }
}
