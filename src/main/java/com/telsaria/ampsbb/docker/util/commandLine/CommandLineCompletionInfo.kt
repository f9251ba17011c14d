/*
 * Supplies the fixed words the build command line field offers, per build system, built from the
 * module's name.
 */
package com.telsaria.ampsbb.docker.util.commandLine

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * What the build command line field offers while typing: the goals, tasks and options of the
 * module's build system.
 */
interface CommandLineCompletionInfo {
    val project: Project
    val module: Module

    /**
     * Returns the full list; the field filters it by the typed prefix.
     */
    fun getVariants(): List<String>
}

/**
 * Maven: lifecycle phases and the usual options; the module's name as a profile.
 */
class MavenCommandLineCompletionInfo(override val project: Project, override val module: Module) : CommandLineCompletionInfo {
    /**
     * The profile option is built from the module name, so module web gives -Pweb.
     */
    override fun getVariants(): List<String> = listOf(
        "clean", "validate", "compile", "test", "package", "verify", "install", "deploy",
        "-DskipTests", "-Dmaven.test.skip", "-P${module.name}", "-pl", "-am", "-o", "-q", "-U"
    )
}

/**
 * Gradle: the usual tasks, also qualified with the module's name, and the usual options.
 */
class GradleCommandLineCompletionInfo(override val project: Project, override val module: Module) : CommandLineCompletionInfo {
    /**
     * Each task appears plain and then qualified, for example clean, :web:clean, build,
     * :web:build. The four options follow, for 16 entries in all.
     */
    override fun getVariants(): List<String> = listOf("clean", "build", "assemble", "test", "check", "bootJar")
        .flatMap { listOf(it, ":${module.name}:$it") } + listOf("-x", "--offline", "--info", "--stacktrace")
}
