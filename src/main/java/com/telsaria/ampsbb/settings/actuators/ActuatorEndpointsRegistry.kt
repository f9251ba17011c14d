/*
 * Lists the Spring Boot actuator endpoints that apply to a module. A fixed catalogue is extended
 * with a refresh endpoint when the resolved dependencies include a Spring Cloud artifact. It is
 * then narrowed to the entries whose gating class resolves on the module's classpath. The result
 * is cached per module and recomputed when the library modification tracker changes.
 */
package com.telsaria.ampsbb.settings.actuators

import com.telsaria.ampintellij.backend.LibraryModificationTracker
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.intellij.openapi.module.Module
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

object ActuatorEndpointsRegistry {
    /**
     * Callers see this declaration order unless the refresh entry is added, which triggers a
     * re-sort of the whole list by title.
     */
    private val endpoints = listOf(
        EndpointDeclaration("auditevents", "Audit Events"),
        EndpointDeclaration("beans", "Beans"),
        EndpointDeclaration("caches", "Caches"),
        EndpointDeclaration("conditions", "Condition Evaluation Report"),
        EndpointDeclaration("configprops", "Configuration Properties"),
        EndpointDeclaration("env", "Environment"),
        EndpointDeclaration("flyway", "Flyway", "org.flywaydb.core.Flyway"),
        EndpointDeclaration("health", "Health"),
        EndpointDeclaration("heapdump", "Heap Dump", enabledByDefault = false),
        EndpointDeclaration("httptrace", "HTTP Trace"),
        EndpointDeclaration("info", "Info"),
        EndpointDeclaration(
            "integrationgraph",
            "Integration Graph",
            "org.springframework.integration.graph.Graph"
        ),
        EndpointDeclaration(
            "jolokia",
            "Jolokia Agent Servlet",
            "org.jolokia.http.AgentServlet",
            enabledByDefault = false
        ),
        EndpointDeclaration("logfile", "Logfile", enabledByDefault = false),
        EndpointDeclaration("loggers", "Loggers"),
        EndpointDeclaration("liquibase", "Liquibase", "liquibase.integration.spring.SpringLiquibase"),
        EndpointDeclaration("metrics", "Metrics"),
        EndpointDeclaration("mappings", "Mappings"),
        EndpointDeclaration(
            "prometheus",
            "Prometheus",
            "io.prometheus.client.CollectorRegistry",
            enabledByDefault = false
        ),
        EndpointDeclaration("quartz", "Quartz", "org.quartz.Job"),
        EndpointDeclaration("scheduledtasks", "Scheduled Tasks"),
        EndpointDeclaration("sessions", "Sessions"),
        EndpointDeclaration("shutdown", "Shutdown", enabledByDefault = false),
        EndpointDeclaration("startup", "Startup"),
        EndpointDeclaration("threaddump", "Thread Dump")
    )

    fun loadAvailableEndpoints(module: Module): List<EndpointDeclaration> {
        val value: List<EndpointDeclaration> = CachedValuesManager.getManager(module.project).getCachedValue(
            module
        ) {
            val javaPsiFacade = JavaPsiFacade.getInstance(module.project)
            // The scope covers module sources, dependent modules and libraries. Passing false
            // leaves test scope out, so a class present only in test dependencies does not count.
            val searchScope = module.getModuleWithDependenciesAndLibrariesScope(false)
            val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module)
            // Spring Cloud on the classpath adds the "refresh" endpoint
            val isRefactored = buildSystemModule?.resolvedDependencies
                ?.any { it.groupId == "org.springframework.cloud" && it.artifactId.startsWith("spring-cloud") } ?: false
            val result = if (isRefactored) {
                endpoints.toMutableList().apply {
                    // Sorting by title puts the new entry in alphabetical place, for example
                    // Prometheus, Quartz, Refresh, Scheduled Tasks.
                    add(EndpointDeclaration("refresh", "Refresh"))
                }.sortedBy { it.title }
            } else {
                endpoints
            }.filter {
                // Unconditional entries always pass, while the others need findClass to locate
                // their named class. For example, flyway stays only if org.flywaydb.core.Flyway
                // resolves in the search scope.
                it.presentConditionallyOnFqnExists == null || javaPsiFacade.findClass(
                    it.presentConditionallyOnFqnExists,
                    searchScope
                ) != null
            }
            // LibraryModificationTracker is the only dependency given, so the cached list is
            // reused until that tracker's modification count changes.
            CachedValueProvider.Result.create(
                result,
                LibraryModificationTracker.getInstance(module.project)
            )
        }
        return value
    }
}
