/*
 * Locates KafkaTemplate beans and the KafkaTemplate class itself. findKafkaTemplateBeans queries
 * every bean method in the scope and keeps only the KafkaTemplate ones with a concrete second type
 * argument. findKafkaTemplateBeanInfos maps these to KafkaTemplateBeanInfo. Both return lazy
 * sequences, so the filtering runs as the caller iterates.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampsbb.kafka.producer.KafkaTemplateBeanInfo
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import kotlin.sequences.Sequence

object KafkaTemplateUtils {
    /**
     * For example, KafkaTemplate<String, Order> is kept, while KafkaTemplate<String, ?> or a bean
     * with fewer than two type arguments is dropped.
     */
    fun findKafkaTemplateBeans(project: Project, scope: GlobalSearchScope): Sequence<BeanInfo> =
        BeanSearch
            .getInstance(project)
            .queryBeanMethods(scope)
            .filter { it.beanFqn == "org.springframework.kafka.core.KafkaTemplate" && it.typeArguments.size > 1 && !it.typeArguments[1].equalsToText("?") }

    fun findKafkaTemplateBeanInfos(project: Project, scope: GlobalSearchScope): Sequence<KafkaTemplateBeanInfo> =
        findKafkaTemplateBeans(project, scope).map(KafkaTemplateBeanInfo::fromBeanInfo)

    /**
     * Searches all scope, libraries included, and returns null when the class cannot be resolved
     * in the project.
     */
    fun findKafkaTemplateClass(project: Project): PsiClass? =
        JavaPsiFacade.getInstance(project).findClass(
            "org.springframework.kafka.core.KafkaTemplate",
            GlobalSearchScope.allScope(project)
        )
}
