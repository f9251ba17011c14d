/*
 * Describes one build-system project: its name, its IntelliJ module, its build file if one is
 * known, and the enclosing project, which is null at the top. It also records whether Maven or
 * Gradle produced it.
 */
package com.telsaria.ampintellij.buildsystem

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile

/**
 * A project of a build system (a Maven project, a Gradle project) with the module it belongs to and
 * its build file.
 */
data class BuildProject(
    val name: String,
    val module: Module,
    val buildFile: VirtualFile?,
    val parent: BuildProject?,
    val buildSystemType: BuildSystemType
)

enum class BuildSystemType {
    MAVEN,
    GRADLE
}

fun BuildSystemType.isMaven(): Boolean = this == BuildSystemType.MAVEN

fun BuildSystemType.isGradle(): Boolean = this == BuildSystemType.GRADLE
