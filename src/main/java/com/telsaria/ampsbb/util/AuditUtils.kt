/*
 * Finds how a project sets up Spring Data auditing: which Enable*Auditing annotation a
 * configuration class carries, which auditor-aware interface goes with it, and which classes
 * implement those interfaces. getEnableAuditingFqn walks configuration classes and caches the
 * first annotation it finds on the project. Its result can go to getAuditorAwareInterfaceFqn, and
 * the interface name that returns can then go to findAllAuditorAwareImpls or
 * findAllAuditorTypeFqns. The implementation searches fall back to an empty query when the
 * interface class cannot be resolved.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.util.collectInheritorTypeBindings
import com.telsaria.ampintellij.util.InheritorTypeBinding
import com.telsaria.ampjpb.backend.config.SpringConfigurationSearch
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.model.search.SearchService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.EmptyQuery
import com.intellij.util.Processor
import com.intellij.util.Query
import com.intellij.util.mappingNotNull
import java.util.concurrent.atomic.AtomicReference

object AuditUtils {

    /** Name of the annotation parameter referencing the auditor aware bean */
    const val AUDITOR_AWARE_ANNOTATION_PARAMETER_NAME = "auditorAwareRef"

    /**
     * Fully qualified names of the String, Long and UUID basic datatypes, offered as auditor type
     * candidates.
     */
    val SUGGESTED_AUDITOR_TYPE =
        arrayOf(BasicDatatype.String.fqn, BasicDatatype.Long.fqn, BasicDatatype.UUID.fqn)

    /**
     * Key for caching the detected annotation name on the project; the cached value is null when
     * no annotation is found.
     */
    private val ENABLE_AUDITING_FQN_KEY = Key.create<CachedValue<String?>>("getEnableAuditingFqn")

    /**
     * JDBC, Mongo and JPA auditing map to AuditorAware, while R2DBC and reactive Mongo map to
     * ReactiveAuditorAware; e.g. EnableR2dbcAuditing gives ReactiveAuditorAware, and any other
     * name gives null.
     */
    fun getAuditorAwareInterfaceFqn(enableAuditingAnnotationFqn: String): String? {
        return when (enableAuditingAnnotationFqn) {
            "org.springframework.data.jdbc.repository.config.EnableJdbcAuditing",
            "org.springframework.data.mongodb.config.EnableMongoAuditing",
            "org.springframework.data.jpa.repository.config.EnableJpaAuditing" -> "org.springframework.data.domain.AuditorAware"
            "org.springframework.data.r2dbc.config.EnableR2dbcAuditing",
            "org.springframework.data.mongodb.config.EnableReactiveMongoAuditing" -> "org.springframework.data.domain.ReactiveAuditorAware"
            else -> null
        }
    }

    fun getEnableAuditingFqn(
        project: Project,
        searchScope: GlobalSearchScope
    ): String? {
        val cacheManager: CachedValuesManager = CachedValuesManager.getManager(project)

        // The provider runs only when no valid cached value exists, and its result is dropped on
        // any PSI modification, so edits to annotations are picked up.
        return cacheManager.getCachedValue<String?>(project, ENABLE_AUDITING_FQN_KEY, {
            // Holder written from inside the processor lambda; it stays null if no class matches.
            val enableAuditingFqn: AtomicReference<String> = AtomicReference<String>()

            // Each class is checked in a fixed order (R2DBC, JPA, Mongo, reactive Mongo, JDBC), so
            // a class carrying two of these records the earlier one.
            SpringConfigurationSearch
                .getInstance(project)
                .walkConfigurationClasses(searchScope, Processor { psiClass: PsiClass ->
                    if (null != psiClass.getAnnotation("org.springframework.data.r2dbc.config.EnableR2dbcAuditing")) {
                        enableAuditingFqn.set("org.springframework.data.r2dbc.config.EnableR2dbcAuditing")

                        // Returning false stops the walk, so the first matching configuration
                        // class decides the result.
                        return@Processor false
                    }

                    if (null != psiClass.getAnnotation("org.springframework.data.jpa.repository.config.EnableJpaAuditing")) {
                        enableAuditingFqn.set("org.springframework.data.jpa.repository.config.EnableJpaAuditing")

                        return@Processor false
                    }

                    if (null != psiClass.getAnnotation("org.springframework.data.mongodb.config.EnableMongoAuditing")) {
                        enableAuditingFqn.set("org.springframework.data.mongodb.config.EnableMongoAuditing")

                        return@Processor false
                    }

                    if (null != psiClass.getAnnotation("org.springframework.data.mongodb.config.EnableReactiveMongoAuditing")) {
                        enableAuditingFqn.set("org.springframework.data.mongodb.config.EnableReactiveMongoAuditing")

                        return@Processor false
                    }

                    if (null != psiClass.getAnnotation("org.springframework.data.jdbc.repository.config.EnableJdbcAuditing")) {
                        enableAuditingFqn.set("org.springframework.data.jdbc.repository.config.EnableJdbcAuditing")

                        return@Processor false
                    }

                    return@Processor true
                })

            CachedValueProvider.Result.create<String?>(
                enableAuditingFqn.get(),
                PsiModificationTracker.MODIFICATION_COUNT
            )
        }, false)
    }

    fun findAllAuditorTypeFqns(
        auditAwareInterfaceFqn: String,
        project: Project,
        searchScope: GlobalSearchScope
    ): Query<String> {
        // Non-concrete bindings map to null and mappingNotNull drops them, so only concrete bound
        // type names remain.
        return AuditUtils.findAllAuditorAwareImpls(
            auditAwareInterfaceFqn,
            project,
            searchScope
        ).mappingNotNull { binding: InheritorTypeBinding -> if (binding.isConcreteType) binding.boundType else null }
    }

    /**
     * Merges the searches for AuditorAware and ReactiveAuditorAware implementations; either part
     * is empty when its interface cannot be resolved.
     */
    fun findAllAuditorAwareImpls(project: Project, searchScope: GlobalSearchScope): Query<out InheritorTypeBinding> {
        val searchService = SearchService.getInstance()

        return searchService.merge(
            listOf<Query<out InheritorTypeBinding>>(
                findAllAuditorAwareImpls(
                    "org.springframework.data.domain.AuditorAware",
                    project,
                    searchScope
                ),
                findAllAuditorAwareImpls(
                    "org.springframework.data.domain.ReactiveAuditorAware",
                    project,
                    searchScope
                )
            )
        )
    }

    fun findAllAuditorAwareImpls(
        auditAwareInterfaceFqn: String,
        project: Project,
        searchScope: GlobalSearchScope
    ): Query<InheritorTypeBinding> {
        val auditAware = HProjectUtils.getLibraryClassInAllScope(project, auditAwareInterfaceFqn)

        if (auditAware != null) {
            // A null result from the inheritor search falls through to the empty query, so callers
            // always receive a Query, never null.
            val result = collectInheritorTypeBindings(project, auditAware, searchScope)

            if (result != null) {
                return result
            }
        }

        return EmptyQuery.getEmptyQuery<InheritorTypeBinding>()
    }
}
