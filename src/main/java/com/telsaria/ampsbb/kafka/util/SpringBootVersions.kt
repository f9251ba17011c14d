/*
 * Two public entry points, one by module and one by PSI element, share one private lookup, so both
 * fail the same way. JvmName groups them for Java as SpringBootVersions.
 */
@file:JvmName("SpringBootVersions")

package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampsbb.service.SpringBootVersionService
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.psi.PsiElement

/**
 * The Spring Boot version of the project, which selects the Spring Kafka class names the generated
 * code uses. Throws when the project has no detectable Spring Boot version.
 */
fun getSpringBootVersionOrThrow(module: Module): Version = springBootVersionOrThrow(module.project)

fun PsiElement.getSpringBootVersionOrThrow(): Version = springBootVersionOrThrow(project)

private fun springBootVersionOrThrow(project: Project): Version {
    val version = SpringBootVersionService.getInstance(project).bootVersion()
        ?: throw IllegalStateException("The Spring Boot version of the project is not detected")
    // A detected version whose text parseVersion cannot read also throws, not only a missing one.
    return Version.parseVersion(version.text)
        ?: throw IllegalStateException("Unreadable Spring Boot version ${version.text}")
}
