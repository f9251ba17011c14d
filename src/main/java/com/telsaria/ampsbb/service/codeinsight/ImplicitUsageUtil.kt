/*
 * Collects fully qualified annotation names from Spring, AspectJ, Jackson, Gson, Testcontainers
 * and the JavaEeClasses entries into named lists and sets, together with a few PSI helpers for the
 * implicit-usage providers in this package. Providers hand one of these collections to their base
 * class, as the AOP and Batch providers do. The helpers answer three questions: whether a module
 * implements Spring's async handler interceptor, whether a class could be a Spring bean, and which
 * annotations in a module are meta-annotated with given ones. The object keeps no mutable state,
 * and its vals are built once when it is first loaded.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.SpringClasses
import com.intellij.codeInsight.MetaAnnotationUtil
import com.intellij.openapi.module.Module
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiTypeParameter
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.PsiUtil
import com.intellij.util.SmartList

object ImplicitUsageUtil {
    /**
     * SpringClasses' request-mapping names followed by three extra handler annotations; plus
     * returns a new list, so the shared list is left unchanged.
     */
    val requestMappingAnnotations: List<String> = SpringClasses.ControllerAnnotations.requestMappingAnnotations + listOf(
        "org.springframework.web.bind.annotation.InitBinder",
        "org.springframework.web.bind.annotation.ModelAttribute",
        "org.springframework.graphql.data.method.annotation.QueryMapping"
    )
    val springDataAnnotations: List<String> = listOf(
        "org.springframework.data.rest.core.annotation.RepositoryEventHandler",
        "org.springframework.data.rest.core.annotation.HandleAfterCreate",
        "org.springframework.data.rest.core.annotation.HandleAfterDelete",
        "org.springframework.data.rest.core.annotation.RepositoryRestResource",
        "org.springframework.data.annotation.Id",
        "org.springframework.data.annotation.Version"
    )
    val batchAnnotations: List<String> = listOf(
        "org.springframework.batch.core.annotation.AfterJob",
        "org.springframework.batch.core.annotation.AfterRead",
        "org.springframework.batch.core.annotation.AfterStep",
        "org.springframework.batch.core.annotation.BeforeJob",
        "org.springframework.batch.core.annotation.AfterChunk",
        "org.springframework.batch.core.annotation.AfterWrite",
        "org.springframework.batch.core.annotation.BeforeRead",
        "org.springframework.batch.core.annotation.BeforeStep",
        "org.springframework.batch.core.annotation.BeforeChunk",
        "org.springframework.batch.core.annotation.BeforeWrite",
        "org.springframework.batch.core.annotation.OnReadError",
        "org.springframework.batch.core.annotation.AfterProcess",
        "org.springframework.batch.core.annotation.OnSkipInRead",
        "org.springframework.batch.core.annotation.OnWriteError",
        "org.springframework.batch.core.annotation.BeforeProcess",
        "org.springframework.batch.core.annotation.OnSkipInWrite",
        "org.springframework.batch.core.annotation.OnProcessError",
        "org.springframework.batch.core.annotation.AfterChunkError",
        "org.springframework.batch.core.annotation.OnSkipInProcess"
    )
    val stateMachineAnnotations: List<String> = listOf(
        "org.springframework.statemachine.annotation.OnEventNotAccepted",
        "org.springframework.statemachine.annotation.OnExtendedStateChanged",
        "org.springframework.statemachine.annotation.OnStateChanged",
        "org.springframework.statemachine.annotation.OnStateEntry",
        "org.springframework.statemachine.annotation.OnStateExit",
        "org.springframework.statemachine.annotation.OnStateMachineError",
        "org.springframework.statemachine.annotation.OnStateMachineStart",
        "org.springframework.statemachine.annotation.OnStateMachineStop",
        "org.springframework.statemachine.annotation.OnTransition",
        "org.springframework.statemachine.annotation.OnTransitionEnd",
        "org.springframework.statemachine.annotation.OnTransitionStart"
    )
    val integrationAnnotations: List<String> = listOf(
        "org.springframework.integration.annotation.ServiceActivator",
        "org.springframework.integration.annotation.MessageEndpoint",
        "org.springframework.integration.annotation.Transformer",
        "org.springframework.integration.annotation.InboundChannelAdapter",
        "org.springframework.integration.annotation.Aggregator",
        "org.springframework.integration.annotation.Filter",
        "org.springframework.integration.annotation.CorrelationStrategy",
        "org.springframework.integration.annotation.ReleaseStrategy",
        "org.springframework.integration.annotation.Splitter",
        "org.springframework.integration.annotation.Router"
    )
    val mvcParameterAnnotations: List<String> = listOf(
        "org.springframework.web.bind.annotation.PathVariable",
        "org.springframework.web.bind.annotation.RequestParam"
    )
    /**
     * Holds the plural container annotations for JMS, Rabbit and Kafka listeners, not the
     * single-listener ones.
     */
    val messagingAnnotations: List<String> = listOf(
        "org.springframework.messaging.handler.annotation.MessageMapping",
        "org.springframework.messaging.simp.annotation.SubscribeMapping",
        "org.springframework.messaging.handler.annotation.MessageExceptionHandler",
        "org.springframework.jms.annotation.JmsListeners",
        "org.springframework.amqp.rabbit.annotation.RabbitListeners",
        "org.springframework.kafka.annotation.KafkaListeners"
    )
    val cloudAnnotations: List<String> = listOf(
        "org.springframework.cloud.stream.reactive.StreamEmitter",
        "org.springframework.cloud.stream.annotation.StreamListener",
        "org.springframework.cloud.stream.annotation.Input",
        "org.springframework.cloud.stream.annotation.Output"
    )
    val aopAnnotations: List<String> = listOf(
        "org.aspectj.lang.annotation.After",
        "org.aspectj.lang.annotation.Before",
        "org.aspectj.lang.annotation.Around",
        "org.aspectj.lang.annotation.AfterReturning",
        "org.aspectj.lang.annotation.AfterThrowing",
        "org.aspectj.lang.annotation.Aspect"
    )
    /**
     * A set, so a name returned by more than one spread appears once; each spread copies every
     * alternative name the JavaEeClasses entry reports. Value is also in
     * springImplicitWriteAnnotations.
     */
    val injectionAnnotations = setOf(
        "org.springframework.beans.factory.annotation.Autowired",
        "org.springframework.beans.factory.annotation.Value",
        *JavaEeClasses.Inject.Inject.getAllPossibleFqns().toTypedArray(),
        *JavaEeClasses.Annotation.Resource.getAllPossibleFqns().toTypedArray(),
        *JavaEeClasses.Persistence.PersistenceContext.getAllPossibleFqns().toTypedArray()
    )
    val webAnnotations = setOf(
        *JavaEeClasses.Servlet.Annotation.WebFilter.getAllPossibleFqns().toTypedArray(),
        *JavaEeClasses.Servlet.Annotation.WebServlet.getAllPossibleFqns().toTypedArray(),
        *JavaEeClasses.Servlet.Annotation.WebListener.getAllPossibleFqns().toTypedArray()
    )
    /**
     * JsonProperty is in both this list and jsonMappingAnnotations, so a caller that concatenates
     * the two sees it twice.
     */
    val jsonMethodAnnotations = listOf(
        "com.fasterxml.jackson.annotation.JsonAnySetter",
        "com.fasterxml.jackson.annotation.JsonAnyGetter",
        "com.fasterxml.jackson.annotation.JsonCreator",
        "com.fasterxml.jackson.annotation.JsonValue",
        "com.fasterxml.jackson.annotation.JsonGetter",
        "com.fasterxml.jackson.annotation.JsonSetter",
        "com.fasterxml.jackson.annotation.JsonProperty"
    )
    val jsonMappingAnnotations = listOf(
        "com.fasterxml.jackson.annotation.JsonProperty",
        "com.fasterxml.jackson.databind.annotation.JsonDeserialize",
        "com.google.gson.annotations.Expose",
        "com.google.gson.annotations.SerializedName",
        "com.google.gson.annotations.Since",
        "com.google.gson.annotations.Until"
    )
    val springImplicitWriteAnnotations = listOf(
        "org.springframework.beans.factory.annotation.Value",
        "org.springframework.jmx.export.annotation.ManagedOperation",
        "org.springframework.jmx.export.annotation.ManagedAttribute",
        "org.springframework.scheduling.annotation.Scheduled",
        "org.springframework.scheduling.annotation.Schedules",
        "org.springframework.context.event.EventListener",
        "org.springframework.transaction.event.TransactionalEventListener",
        "org.springframework.test.context.transaction.BeforeTransaction",
        "org.springframework.test.context.transaction.AfterTransaction"
    )
    val testContainerAnnotations = listOf("org.testcontainers.junit.jupiter.Container")

    /**
     * True only when the module, or a module it depends on, has a class implementing
     * AsyncHandlerInterceptor directly or through intermediate classes.
     */
    fun hasCustomInterceptors(module: Module): Boolean {
        val project = module.project
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        // The true flag adds test sources, so the interface is found even when only test
        // dependencies bring it in.
        val runtimeScope = GlobalSearchScope.moduleRuntimeScope(module, true)
        val interceptorClass = javaPsiFacade.findClass("org.springframework.web.servlet.AsyncHandlerInterceptor", runtimeScope)
        // Unlike the lookup scope, this one holds module sources and dependent modules but not
        // libraries, so implementations shipped in jars do not count.
        val searchScope = GlobalSearchScope.moduleWithDependenciesScope(module)
        // If the interface is absent, the search never runs. Deep search also matches a class
        // extending a project base class that implements it, and findFirst stops at the first hit.
        return interceptorClass != null && ClassInheritorsSearch.search(interceptorClass, searchScope, true).findFirst() != null
    }

    /**
     * The candidate checks run first and are cheap; a class in a Spring Boot project passes, and
     * otherwise only a class with no module passes, for example one outside any module.
     */
    fun isSpringBeanCandidateClassInSpringProject(psiClass: PsiClass): Boolean {
        if (!isSpringBeanCandidateClass(psiClass)) return false

        val project = psiClass.project
        val psiModule = psiClass.module()
        if (HProjectUtils.isSpringBootProject(project, psiModule)) return true

        return psiModule == null
    }

    /**
     * Package-private, protected, abstract and interface classes still pass; the checks reject
     * type parameters (which are PsiClasses), private classes, annotation types, classes without a
     * qualified name and local or anonymous classes.
     */
    fun isSpringBeanCandidateClass(psiClass: PsiClass): Boolean = psiClass.isValid && psiClass !is PsiTypeParameter
            && !psiClass.hasModifierProperty(PsiModifier.PRIVATE)
            && !psiClass.isAnnotationType
            && psiClass.qualifiedName != null
            && !PsiUtil.isLocalOrAnonymousClass(psiClass)

    /**
     * Returns the names of annotations that carry any of the given annotations as
     * meta-annotations, without the given names themselves; an empty vararg yields an empty list.
     */
    fun getMetaAnnotations(module: Module, vararg annotations: String): List<String> {
        val annotationTypes: MutableList<String> = SmartList()
        for (ann in annotations) {
            // The false argument leaves test sources out of the search.
            annotationTypes.addAll(MetaAnnotationUtil.getAnnotationNamesWithChildren(module, ann, false))
        }

        // For example, if the lookup for A returns A and B, the result is [B]. Names found under
        // two inputs are not de-duplicated.
        return annotationTypes.filterNot { it in annotations }
    }
}
