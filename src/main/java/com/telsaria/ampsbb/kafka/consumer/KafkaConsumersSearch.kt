/*
 * Finds Kafka consumer methods in a search scope and turns each into a model holding the method
 * and its topic names. It draws on three sources and concatenates them in this order: methods
 * annotated with @KafkaListener, @KafkaHandler methods whose containing class carries
 * @KafkaListener, and stream listener methods returned by StreamListenerSearch. Annotation classes
 * are resolved in the project's all scope, while annotated methods are searched only within the
 * given scope. The class is a project-level service obtained through getInstance.
 */
package com.telsaria.ampsbb.kafka.consumer

import com.telsaria.ampsbb.kafka.topic.StreamListenerSearch
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch

@Service(Service.Level.PROJECT)
class KafkaConsumersSearch {

    fun findConsumers(
        project: Project,
        scope: GlobalSearchScope
    ): List<KafkaListenerMethodModel> {
        val kafkaListenerMethods = findKafkaListenerMethods(project, scope)
        val kafkaHandlerMethods = findKafkaHandlerMethods(project, scope)
        val streamListenerMethods = findStreamListenerMethods(project, scope)

        // A method carrying both @KafkaListener and @KafkaHandler appears once in each list, since
        // no deduplication is done.
        return kafkaListenerMethods + kafkaHandlerMethods + streamListenerMethods
    }

    private fun findKafkaListenerMethods(
        project: Project,
        scope: GlobalSearchScope
    ): List<KafkaListenerMethodModel> {
        return findKafkaMethods(
            project,
            scope,
            "org.springframework.kafka.annotation.KafkaListener"
        )
            .mapNotNull { method ->
                method.getAnnotation("org.springframework.kafka.annotation.KafkaListener")?.let {
                    // mapNotNull drops any found method for which getAnnotation returns null for
                    // this exact name.
                    parseKafkaListenerAnnotation(method, it)
                }
            }
    }

    private fun findKafkaHandlerMethods(
        project: Project,
        scope: GlobalSearchScope
    ): List<KafkaListenerMethodModel> {
        // Topics of a @KafkaHandler method come from the @KafkaListener on its class
        return findKafkaMethods(
            project,
            scope,
            "org.springframework.kafka.annotation.KafkaHandler"
        )
            .mapNotNull { method ->
                method.containingClass?.getAnnotation("org.springframework.kafka.annotation.KafkaListener")
                    ?.let { parseKafkaListenerAnnotation(method, it) }
            }
    }

    private fun findKafkaMethods(
        project: Project,
        scope: GlobalSearchScope,
        annotationFqn: String
    ): List<PsiMethod> {
        // If the annotation class cannot be resolved, for example when Spring Kafka is absent, the
        // search yields nothing; allScope lets library classes resolve even when the search scope
        // is narrow.
        val kafkaAnnotationClass = JavaPsiFacade.getInstance(project)
            .findClass(annotationFqn, GlobalSearchScope.allScope(project))
            ?: return emptyList()

        var kafkaListenerMethods = AnnotatedElementsSearch.searchElements(
            kafkaAnnotationClass,
            scope,
            PsiMethod::class.java
        ).toList()
        return kafkaListenerMethods
    }

    private fun parseKafkaListenerAnnotation(psiMethod: PsiMethod, annotation: PsiAnnotation): KafkaListenerMethodModel {
        // The result is never null. If topics is declared, each element that evaluates to a
        // constant string is kept and the others are dropped, so the list may be empty; a single
        // non-array value counts as one element. For example, topics = {"a", "b"} gives ["a",
        // "b"], topics = "a" gives ["a"], and no topics attribute gives ["default"].
        return annotation.findDeclaredAttributeValue("topics")?.let { value ->
            KafkaListenerMethodModel(
                psiMethod,
                AnnotationUtil.arrayAttributeValues(value).mapNotNull { AnnotationUtil.getStringAttributeValue(it) }
            )
        } ?: KafkaListenerMethodModel(psiMethod, listOf(DEFAULT_TOPIC))
    }

    private fun findStreamListenerMethods(
        project: Project,
        scope: GlobalSearchScope
    ): List<KafkaListenerMethodModel> {
        // Each result is destructured as a method/annotation pair.
        val streamListenerMethods = StreamListenerSearch.getInstance(project).findStreamListenerMethods(scope)
        return streamListenerMethods.mapNotNull { (method, annotation) -> parseStreamListenerMethod(method, annotation)}
    }

    private fun parseStreamListenerMethod(
        method: PsiMethod,
        annotation: PsiAnnotation
    ): KafkaListenerMethodModel? {
        // A declared "value" is preferred over "target" (an undeclared value would give its empty
        // default and hide the target).
        val topicValue = annotation.findDeclaredAttributeValue("value") ?:
        annotation.findAttributeValue("target")

        if (topicValue == null) {
            return null
        }

        // A value that is not a constant string expression drops the method from the results.
        val topic = AnnotationUtil.getStringAttributeValue(topicValue) ?: return null

        // A stream listener method always yields exactly one topic.
        return KafkaListenerMethodModel(method, listOf(topic))
    }

    companion object {
        /**
         * Used as the sole topic when a listener annotation declares no topics attribute.
         */
        const val DEFAULT_TOPIC = "default"

        fun getInstance(project: Project): KafkaConsumersSearch = project.service()
    }
}
