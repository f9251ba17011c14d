package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

object KafkaTopicUtils {

    /**
     * Searches project to find topics declared via `org.apache.kafka.clients.admin.NewTopic` and initializing bean
     * method (if it has it).
     *
     * @return map of topic names to navigatable PSI-elements where these topics are declared.
     */
    fun findNewTopicNavigatables(project: Project, scope: GlobalSearchScope): Map<String, Navigatable> {
        // Only beans of exactly the NewTopic type with an init method that converts to a UAST
        // method are kept; other beans contribute no topics.
        val newTopicBeanMethods = BeanSearch.getInstance(project)
            .queryAllBeans(scope)
            .filter { it.beanFqn == "org.apache.kafka.clients.admin.NewTopic" }
            .mapNotNull { it.initMethod }
            .mapNotNull { it.toUElement(UMethod::class.java) }

        // One visitor is reused for all methods, so its result must be cleared before each method.
        val visitor = TopicNamesVisitor()
        val topicsWithNavigatables = mutableMapOf<String, Navigatable>()
        newTopicBeanMethods.forEach { methodUElement ->
            // Every topic name found in the bean method body points to the method's navigation element.
            val navigationElement = methodUElement.javaPsi.navigationElement as? Navigatable ?: return@forEach
            visitor.clearResult()
            methodUElement.accept(visitor)
            // If two methods declare the same topic name, the one visited later wins.
            visitor.foundTopicNames.forEach { topicsWithNavigatables[it] = navigationElement }
        }
        return topicsWithNavigatables
    }
}
