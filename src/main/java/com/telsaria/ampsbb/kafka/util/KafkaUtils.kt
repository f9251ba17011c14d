/*
 * Detects whether Kafka or Spring Cloud Stream classes resolve in a given scope, and reads a
 * module's Spring Boot version. Kafka is treated as available when KafkaTemplate can be found. The
 * element, module and NodeScope variants each narrow the scope and then call
 * KafkaUtils.isKafkaAvailable. The Spring Boot version comes from the module's library metadata,
 * and the OrThrow variants raise IllegalStateException when it is unknown.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.java.library.JavaLibraryUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.util.Version
import com.intellij.psi.PsiElement

object KafkaUtils {

    const val SPRING_BOOT_STARTER_COORDS = "org.springframework.boot:spring-boot"

    fun isKafkaAvailable(project: Project, scope: GlobalSearchScope) =
        slowOrNonBlocking {
            // While indexing is in dumb mode, the check returns false instead of searching.
            !DumbService.isDumb(project) && JavaPsiFacade.getInstance(project).findClass(
                "org.springframework.kafka.core.KafkaTemplate",
                scope
            ) != null
        } as Boolean
}

fun PsiElement.isKafkaAvailable(): Boolean {
    return KafkaUtils.isKafkaAvailable(project, resolveScope)
}

fun Module.isKafkaAvailable(): Boolean {
    // Includes the module's dependencies and libraries, and passes false to leave out test scope.
    val scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(this, false)
    return KafkaUtils.isKafkaAvailable(project, scope)
}

fun NodeScope.isKafkaAvailable(): Boolean {
    // An empty module list yields false.
    return modules.any { it.isKafkaAvailable() }
}

fun NodeScope.isSpringCloudStreamAvailable(): Boolean {
    val scope: GlobalSearchScope = getGlobalSearchScope(false, true)
    return JavaPsiFacade.getInstance(project)
        .findClass(
            "org.springframework.cloud.stream.annotation.StreamListener", scope
        ) != null
}

val Module.springBootVersion: Version?
    get() {
        val springBootArtifact = "org.springframework.boot:spring-boot"
        // Null when the module has no version for this artifact, and the null then propagates to
        // the caller.
        val springBootVersion = JavaLibraryUtil.getLibraryVersion(this, springBootArtifact)
        return springBootVersion?.let { Version.parseVersion(it) }
    }

val PsiElement.springBootVersion: Version?
    get() = ModuleUtil.findModuleForPsiElement(this)?.springBootVersion

val Module.springBootVersionOrThrow: Version
    get() = springBootVersion ?: throwUnknownBootVersion()

val PsiElement.springBootVersionOrThrow: Version
    get() = springBootVersion ?: throwUnknownBootVersion()

/**
 * The Nothing return type lets the elvis branches above yield a non-null Version.
 */
private fun throwUnknownBootVersion(): Nothing =
    throw IllegalStateException("Could not determine Spring Boot version")
