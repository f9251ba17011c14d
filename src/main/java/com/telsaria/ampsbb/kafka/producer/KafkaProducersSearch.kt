/*
 * Finds calls to a Kafka template's send overloads whose first parameter is a String named topic.
 * It searches the given scope for references to those methods and wraps each enclosing UAST call
 * as a KafkaProducer.SendExpression. The sequence is lazy, so nothing is searched until it is
 * consumed. A project without the template class yields an empty sequence.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampsbb.kafka.util.KafkaTemplateUtils
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.MethodReferencesSearch
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.getUastParentOfType

@Service(Service.Level.PROJECT)
class KafkaProducersSearch(
    private val project: Project
) {
    /**
     * Implementation search of usages with kafkaTemplate.send("topic", obj)
     */
    fun findProducers(scope: GlobalSearchScope): Sequence<KafkaProducer> {
        val kafkaTemplateClass = KafkaTemplateUtils.findKafkaTemplateClass(project) ?: return emptySequence()

        val sendMethods = kafkaTemplateClass.allMethods.asSequence()
            .filter { method -> method.isSendWithTopic() }

        return sendMethods
            .flatMap { MethodReferencesSearch.search(it, scope, true).asSequence() }
            .distinct()
            .map { it.element }
            .mapNotNull { element -> element.getUastParentOfType<UCallExpression>() }
            .map { KafkaProducer.SendExpression(it) }
    }

    companion object {
        fun getInstance(project: Project): KafkaProducersSearch {
            return project.service()
        }
    }
}

private fun PsiMethod.isSendWithTopic(): Boolean {
    if (name != "send") return false
    val firstParam = parameterList.parameters.firstOrNull() ?: return false
    // Matches on the parameter name and the exact type text, so a send whose first String
    // parameter has another name is skipped.
    return firstParam.name == "topic" && firstParam.type.canonicalText == "java.lang.String"
}
