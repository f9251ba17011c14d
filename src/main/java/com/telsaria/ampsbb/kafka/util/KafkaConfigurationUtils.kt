/*
 * Finds writable configuration classes, listing those with @EnableKafka first and the rest by
 * name, and builds a Java template for a new Kafka configuration class. The extension at the end
 * resolves a combo selection to a class: it either creates a new class from that template or
 * returns the chosen existing class.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.telsaria.ampsbb.ui.xcombo.ComboItem
import com.telsaria.ampsbb.ui.xcombo.map
import com.intellij.util.concurrency.annotations.RequiresWriteLock

object KafkaConfigurationUtils {
    fun queryConfigurationsSorted(project: Project,
                                  scope: GlobalSearchScope): Sequence<PsiClass> =
            BeanSearch.getInstance(project).queryConfigurations(scope)
                    .filter { it.isNavigationElementWritable() }
                    // configurations with @EnableKafka come first, the rest by name
                    .sortedWith { l, r ->
                        if (l.hasEnableKafkaAnnotation()) -1
                        else if (r.hasEnableKafkaAnnotation()) 1
                        else compareValues(l.name, r.name)
                    }

    /**
     * The template has an empty name and a "java" extension. trimMargin strips each leading "|",
     * and classname is inserted verbatim, so "KafkaConfig" yields "class KafkaConfig {".
     */
    fun createKafkaConfigurationJavaTemplate(classname: String): CustomFileTemplate {
        return CustomFileTemplate("", "java").apply {
            text = """@org.springframework.kafka.annotation.EnableKafka
            |@org.springframework.context.annotation.Configuration
            |class $classname {
            |
            |}
        """.trimMargin()
        }
    }
}

/**
 * Must run under the write lock because the new-class branch creates a class. A new-class model is
 * turned into a class using its className, and an existing PsiClass is returned unchanged.
 */
@RequiresWriteLock
fun ComboItem<SimpleClassEditorView.Model, out PsiClass>.getOrCreateKafkaConfiguration(): PsiClass = this.map(
        { newClassModel -> newClassModel.createClass(KafkaConfigurationUtils.createKafkaConfigurationJavaTemplate(newClassModel.className)) },
        { psiClass -> psiClass }
)
