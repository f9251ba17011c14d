/*
 * Finds Spring application event classes, listener methods, `ApplicationListener` implementations
 * and `publishEvent` call sites through IntelliJ PSI and UAST searches. Event types are taken from
 * listener annotation attributes, listener parameter types, `ApplicationEvent` subclasses and the
 * type argument of `ApplicationListener`, and each relation is looked up against an event's
 * qualified name. The event list and the publisher calls are cached per project and dropped on any
 * PSI modification. Several lookups go through the registered `ApplicationEventsSearch` service
 * rather than calling this instance directly.
 */
package com.telsaria.ampsbb.service.events

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.palette.bean.event.EventClassDescriptor
import com.telsaria.ampsbb.service.cache.CacheUtils
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiArrayInitializerMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.search.searches.MethodReferencesSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.TypeConversionUtil
import com.intellij.util.CommonProcessors
import com.intellij.util.Query
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.getUastParentOfType

/**
 * Searches Spring application events, their listeners and publishers.
 */
class InternalApplicationEventsSearchImpl(val project: Project) : ApplicationEventsSearch {
    companion object {
        /**
         * Returns the project-level service instance registered for this class.
         */
        fun getInstance(project: Project): InternalApplicationEventsSearchImpl = project.service()
    }

    /**
     * Shared by the two cached lookups below; both of their values are invalidated by
     * `PsiModificationTracker.MODIFICATION_COUNT`, so any PSI change triggers a full re-search.
     */
    private val cacheValuesManager = CachedValuesManager.getManager(project)

    override fun availableEvents(): List<EventClassDescriptor> =
        cacheValuesManager.getCachedValue(project) {
            // Project events come first, all in the group "Project Events"; library events follow,
            // grouped by `eventGroup`. Classes without a qualified name, such as anonymous or
            // local ones, are dropped.
            val list = buildList<EventClassDescriptor> {
                val search = ApplicationEventsSearch.getInstance(project)
                val scope = GlobalSearchScope.projectScope(project)
                search.queryEvents(scope)
                    .mapNotNull { if (it.qualifiedName == null) null else EventClassDescriptor(it, "Project Events") }
                    .forEach { add(it) }
                ApplicationEventsSearch.getInstance(project).queryEvents(with(CacheUtils) { project.librariesScope() })
                    .mapNotNull { if (it.qualifiedName == null) null else EventClassDescriptor(it, eventGroup(it)) }
                    .forEach { add(it) }
            }

            CachedValueProvider.Result.create(list, PsiModificationTracker.MODIFICATION_COUNT)
        }

    /**
     * Finds event classes handled by `@EventListener` and `@TransactionalEventListener` methods
     * and classes extending `ApplicationEvent` in the given scope. Abstract classes are skipped.
     *
     * @param scope scope to search in
     * @return event classes sorted by name
     */
    override fun queryEvents(scope: GlobalSearchScope): Sequence<PsiClass> = sequence<PsiClass> {
        // Without `EventListener` or `ApplicationEvent` the sequence ends empty;
        // `TransactionalEventListener` is optional because it comes from a separate Spring module.
        val eventListenerPsiClass = project.findLibraryClass("org.springframework.context.event.EventListener") ?: return@sequence
        val applicationEventPsiClass =
            project.findLibraryClass("org.springframework.context.ApplicationEvent") ?: return@sequence
        val transactionalEventListenerPsiClass = project.findLibraryClass(
            "org.springframework.transaction.event.TransactionalEventListener"
        )

        val eventsFromEventListeners: Query<PsiMethod> =
            AnnotatedElementsSearch.searchPsiMethods(eventListenerPsiClass, scope)
        val eventsFromEventListenersEvents = eventsFromEventListeners.mapping {
            findEventPsiClassesFromEventListener(it)
        }
        // A listener method can contribute several classes, so the per-method sequences are
        // flattened.
        yieldAll(eventsFromEventListenersEvents.asSequence().flatten())

        if (transactionalEventListenerPsiClass != null) {
            val eventsFromTransactionalEventListeners: Query<PsiMethod> =
                AnnotatedElementsSearch.searchPsiMethods(transactionalEventListenerPsiClass, scope)
            val eventsFromTransactionalEventListenerEvents = eventsFromTransactionalEventListeners.mapping {
                findEventPsiClassesFromEventListener(it)
            }
            yieldAll(eventsFromTransactionalEventListenerEvents.asSequence().flatten())
        }

        // The deep search also returns indirect subclasses of `ApplicationEvent`, not only its
        // direct children.
        val customEventsImplementations: Query<PsiClass> = ClassInheritorsSearch.search(
            applicationEventPsiClass, scope, true
        )
        // `sortedBy` must read the whole sequence before yielding anything, so all searches run on
        // first iteration; classes with a null name sort first.
        yieldAll(customEventsImplementations)
    }.filter { !it.hasModifierProperty(PsiModifier.ABSTRACT) }
        .distinct()
        .sortedBy { it.name }

    /**
     * Finds all class implementations of 'ApplicationListener'.
     */
    override fun queryListenerClasses(scope: GlobalSearchScope): Sequence<PsiClass> {
        val applicationListenerPsiClass = project.findLibraryClass(
            "org.springframework.context.ApplicationListener"
        ) ?: return emptySequence()

        // The deep search also includes classes that implement `ApplicationListener` through
        // intermediate types.
        return ClassInheritorsSearch.search(applicationListenerPsiClass, scope, true).asSequence()
    }

    /**
     * Finds all @EventListener and @TransactionalEventListener methods.
     */
    override fun queryListenerMethods(scope: GlobalSearchScope): Sequence<PsiMethod> {
        val eventListenerPsiClass = project.findLibraryClass("org.springframework.context.event.EventListener") ?: return emptySequence()
        val transactionalEventListenerPsiClass = project.findLibraryClass(
            "org.springframework.transaction.event.TransactionalEventListener"
        )

        // Methods with two or more parameters are excluded here, matching the early return in
        // `findEventPsiClassesFromEventListener`.
        val methodsFromEventListeners =
            AnnotatedElementsSearch.searchPsiMethods(eventListenerPsiClass, scope)
                .asSequence().filter { it.parameterList.parametersCount < 2 }
        val methodsFromTransactionalEventListeners = if (transactionalEventListenerPsiClass != null) {
            AnnotatedElementsSearch.searchPsiMethods(transactionalEventListenerPsiClass, scope)
                .asSequence().filter { it.parameterList.parametersCount < 2 }
        } else emptySequence()

        return methodsFromEventListeners + methodsFromTransactionalEventListeners
    }

    /**
     * Get all calls of `ApplicationEventPublisher.publishEvent` with their argument FQNs.
     */
    override fun queryAllPublisherCalls(scope: GlobalSearchScope): List<PublisherCall> {
        // The key includes the scope's string form, so each distinct scope text gets its own
        // cached list.
        val key = CacheKeyStore.getInstance(project).getKey<com.intellij.psi.util.CachedValue<List<PublisherCall>>>("queryAllPublisherCalls$scope")
        return cacheValuesManager.getCachedValue(project, key, {
            val emptyResult = CachedValueProvider.Result.create(emptyList<PublisherCall>(), PsiModificationTracker.MODIFICATION_COUNT)
            val eventProducer = project.findLibraryClass("org.springframework.context.ApplicationEventPublisher")
                ?: return@getCachedValue emptyResult
            // `LinkedHashSet` keeps discovery order and collapses duplicates; they are expected
            // because the shared `consumer` keeps growing and its full result set is walked again
            // for every method.
            val expressions = LinkedHashSet<UCallExpression>()
            val consumer = CommonProcessors.CollectUniquesProcessor<PsiReference>()

            // Implementations are searched in all scope, but references only in `scope`;
            // `allMethods` includes inherited declarations, so `publishEvent` is reached through
            // each implementor.
            ClassInheritorsSearch.search(eventProducer, GlobalSearchScope.allScope(project), true)
                .findAll().forEach { psiClass ->
                    psiClass.allMethods.filter { it.name == "publishEvent" }.forEach { psiMethod ->
                        MethodReferencesSearch.search(psiMethod, scope, true).forEach(consumer)
                        for (psiReference in consumer.results) {
                            // With `strict = false` the reference element itself counts if it is
                            // already a call expression.
                            psiReference.element.getUastParentOfType<UCallExpression>(strict = false)?.let {
                                expressions.add(it)
                            }
                        }
                    }
                }
            // Arguments whose type cannot be determined are skipped, and calls with no typed
            // argument are dropped; for example, `publishEvent(new OrderCreated(id))` yields
            // `["com.shop.OrderCreated"]`.
            val result = expressions.mapNotNull { call ->
                val argumentFqns = call.valueArguments.mapNotNull { arg ->
                    arg.expressionType?.canonicalText
                }
                if (argumentFqns.isEmpty()) null else PublisherCall(call, argumentFqns)
            }

            CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)
    }

    /**
     * Collects publisher calls whose arguments are all of [eventClass].
     */
    override fun collectProducerMethods(eventClass: PsiClass, scope: GlobalSearchScope): Sequence<UCallExpression> {
        // `all` would be true for an empty list, but `queryAllPublisherCalls` never returns a call
        // with no argument types. A call typed `["A", "A"]` matches class `A`; one typed `["A",
        // "Object"]` does not.
        val classFqn = eventClass.qualifiedName ?: return emptySequence()
        return queryAllPublisherCalls(scope)
            .filter { call -> call.argumentFqns.all { it == classFqn } }
            .map { it.uCallExpression }
            .asSequence()
    }

    /**
     * Retrieves `@EventListener` and `@TransactionalEventListener` methods which support [eventClass].
     *
     * @param eventClass event class
     * @param searchScope scope to search in
     * @return listener methods
     */
    override fun collectListenerMethods(eventClass: PsiClass, searchScope: GlobalSearchScope): Sequence<PsiMethod> {
        // A listener matches when any class it handles is the event class or a subclass of it. A
        // listener for `ApplicationEvent` therefore does not match a custom event, while a
        // listener for a subclass of the custom event does.
        val eventFqn = eventClass.qualifiedName ?: return emptySequence()

        return ApplicationEventsSearch.getInstance(project)
            .queryListenerMethods(searchScope)
            .filter { method ->
                findEventPsiClassesFromEventListener(method)
                    .any { InheritanceUtil.isInheritor(it, false, eventFqn) }
            }
    }

    /**
     * Returns `ApplicationListener` implementations whose type argument is checked against the
     * event's qualified name; the result is empty if Spring's `ApplicationListener` or that
     * qualified name is unavailable.
     */
    override fun collectListenerClasses(eventClass: PsiClass, searchScope: GlobalSearchScope): Sequence<PsiClass> {
        val applicationListenerPsiClass =
            project.findLibraryClass("org.springframework.context.ApplicationListener") ?: return emptySequence()

        val eventFqn = eventClass.qualifiedName ?: return emptySequence()

        return findApplicationListenerClasses(applicationListenerPsiClass, eventFqn, searchScope)
    }

    /**
     * Resolves the event classes handled by [listenerMethod]: taken from the `value` or `classes`
     * attribute of its listener annotation, otherwise from the type of its single parameter.
     *
     * @param listenerMethod listener method
     * @return event classes, empty if the method has more than one parameter
     */
    override fun findEventPsiClassesFromEventListener(listenerMethod: PsiMethod): Sequence<PsiClass> {
        val parameterList = listenerMethod.parameterList
        // Spring listener methods take at most one event parameter, so a method with more
        // parameters yields nothing.
        if (parameterList.parametersCount > 1) {
            return emptySequence()
        }
        val eventListenerAnnotation = listenerMethod.getAnnotation("org.springframework.context.event.EventListener")
        val transactionalEventListenerAnnotation = listenerMethod.getAnnotation(
            "org.springframework.transaction.event.TransactionalEventListener"
        )
        // If both annotations are present, `@EventListener` is used; within it, `value` is read
        // before `classes`.
        val annotation = eventListenerAnnotation ?: transactionalEventListenerAnnotation
        if (annotation != null) {
            val attributeValue = annotation.findDeclaredAttributeValue("value")
                ?: annotation.findDeclaredAttributeValue("classes")
            if (attributeValue is PsiClassObjectAccessExpression) {
                // An unresolvable single literal, such as a primitive class literal, ends with an
                // empty result and does not fall back to the parameter type.
                return sequenceOf(getPsiClass(attributeValue) ?: return emptySequence())
            } else if (attributeValue is PsiArrayInitializerMemberValue) {
                return attributeValue.initializers.asSequence().mapNotNull {
                    if (it is PsiClassObjectAccessExpression) getPsiClass(it) else null
                }
            }
        }

        // This point is reached when there is no annotation, no `value`/`classes` attribute, or an
        // attribute of another expression kind; a parameterless method then yields nothing.
        val eventClass = (parameterList.parameters.firstOrNull() ?: return emptySequence()).type
            .let { (it as? PsiClassType)?.resolve() } ?: return emptySequence()

        return sequenceOf(eventClass)
    }

    private fun findApplicationListenerClasses(
        applicationListenerPsiClass: PsiClass,
        eventFqn: String,
        searchScope: GlobalSearchScope
    ): Sequence<PsiClass> =
        ApplicationEventsSearch.getInstance(project).queryListenerClasses(searchScope)
            .filter { InheritanceUtil.isInheritorOrSelf(it, applicationListenerPsiClass, true) }
            .filter {
                // Maps `ApplicationListener`'s type parameter onto the candidate class, so `class
                // L implements ApplicationListener<OrderCreated>` gives `OrderCreated`.
                val superClassSubstitutor =
                    TypeConversionUtil.getSuperClassSubstitutor(applicationListenerPsiClass, PsiTypesUtil.getClassType(it))
                // `single()` relies on `ApplicationListener` declaring exactly one type parameter;
                // a null substitution excludes the class.
                val eventClass = superClassSubstitutor.substitute((applicationListenerPsiClass.typeParameters.single()))
                eventClass != null && InheritanceUtil.isInheritor(eventClass, eventFqn)
            }

    private fun eventGroup(psiClass: PsiClass): String {
        return when {
            // Checks run top to bottom and the first match wins; for example,
            // `org.springframework.boot.context.event.ApplicationReadyEvent` becomes "Application
            // Context Events".
            psiClass.hasPrefix("org.springframework.boot.context.event") -> "Application Context Events"
            psiClass.hasPrefix("org.springframework.context.event") -> "Application Context Events"
            psiClass.hasPrefix("org.springframework.data") -> "Data Events"
            psiClass.hasPrefix("org.springframework.security") -> "Security Events"
            psiClass.hasPrefix("org.springframework.kafka") -> "Kafka Events"
            psiClass.hasPrefix("org.springframework.boot.web") -> "Web Events"
            psiClass.hasPrefix("org.springframework.web") -> "Web Events"
            else -> "Other Events"
        }
    }

    private fun PsiClass.hasPrefix(prefix: String): Boolean {
        // The appended dot keeps prefixes on package boundaries: `org.springframework.database.X`
        // does not match `org.springframework.data`. A null qualified name counts as no match.
        return qualifiedName?.startsWith("$prefix.") ?: false
    }

    /**
     * Yields null for literals whose operand is not a class type, such as `int.class`.
     */
    private fun getPsiClass(expression: PsiClassObjectAccessExpression) =
        (expression.operand.type as? PsiClassType)?.resolve()
}
