/*
 * Builds the children of the Kafka tree section in three groups, in this order: bean method
 * sections grouped by declaring class, configuration property nodes for the `spring.kafka` prefix,
 * and one connection node per bootstrap-servers property found. Bean lookup and property lookup
 * both use the section's node scope.
 */
package com.telsaria.ampsbb.kafka.configuration.tree

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.properties.util.getPropertySources
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.PsiClassSection
import com.telsaria.ampsbb.structure.configuration.BeanMethodNode
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class KafkaConfigurationSection(project: Project, settings: ViewSettings, nodeScope: NodeScope) :
        NavigatorSectionBase(project, "Kafka", SpringIcons.Configurations.kafkaIcon, settings) {

    override val nodeScope = nodeScope

    /**
     * The order of the `addAll` calls fixes the display order: bean classes first, then
     * properties, then connections.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val result = ArrayList<AbstractTreeNode<*>>()
        result.addAll(createBeanNodes())
        result.addAll(ConfigurationPropertiesNode.createForPrefix(project, nodeScope, "spring.kafka", settings))
        result.addAll(createBootstrapServerNodes())

        return result
    }

    private fun createBeanNodes(): List<AbstractTreeNode<*>> {
        val searchScope = nodeScope.navigatorGlobalSearchScope
        // Kafka bean methods come from the navigator search scope, so beans outside that scope
        // never appear here.
        val beanMethodsByOwnerClass = groupByContainingClass(BeanSearch.getInstance(project).queryKafkaMethods(searchScope))

        return beanMethodsByOwnerClass.map {(containingClass, beanMethods) ->
            object : PsiClassSection(project, containingClass, settings) {
                override fun getChildrenImpl(): Collection<AbstractTreeNode<out Any>> =
                    beanMethods.mapNotNull { it.initMethod }
                        .map {
                            val beanName = it.name

                            BeanMethodNode(project, beanName, SpringIcons.BeanClasses.beanIcon, it)
                        }

                // Double-clicking the class section does not expand it.
                override fun expandOnDoubleClick() = false
            }
        }
    }

    /**
     * Kotlin `groupBy` keeps first-encounter order, so classes appear in the order their first
     * bean was found. Beans whose init method is null, or has no containing class, fall under the
     * null key, and `mapNotNull` drops that group.
     */
    private fun groupByContainingClass(beanInfos: Sequence<BeanInfo>): List<Pair<PsiClass, List<BeanInfo>>> =
            beanInfos.groupBy { it.initMethod?.containingClass }
                    .entries
                    .mapNotNull { (key, value) ->
                        key?.let {
                            Pair(it, value)
                        }
                    }


    /**
     * Each property source can contribute up to three nodes, one per key it defines. A source that
     * defines none of the keys adds nothing.
     */
    private fun createBootstrapServerNodes(): List<KafkaConnectionNode> =
            nodeScope.getPropertySources(false)
                    .asSequence()
                    .flatMap { getBootstrapServersProps(it) }
                    .map { KafkaConnectionNode(project, it, settings) }
                    .toList()

    /**
     * Lookups run in this fixed order, so within one source the general key comes before the
     * consumer key, and the consumer key before the producer key.
     */
    private fun getBootstrapServersProps(propertySource: PropertySource): Sequence<SpringProperty> =
        sequenceOf("spring.kafka.bootstrap-servers",
                "spring.kafka.consumer.bootstrap-servers",
                "spring.kafka.producer.bootstrap-servers")
            .mapNotNull { propertySource.findProperty(it) }
}
