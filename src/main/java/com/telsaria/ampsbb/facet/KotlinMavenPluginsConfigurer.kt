/*
 * Edits a module's POM so that Kotlin and Java compile together. The Kotlin Maven plugin gets
 * compile, test-compile and kapt executions, plus plugin dependencies, a compiler argument and
 * compiler plugins. The Maven compiler plugin then has its default executions replaced by
 * explicitly named ones.
 */
package com.telsaria.ampsbb.facet

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.dependency.maven.model.MavenPlugins
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.openapi.project.Project

open class KotlinMavenPluginsConfigurer(project: Project) : MavenConfigurer(project) {

    /**
     * Runs the Kotlin plugin step before the compiler plugin step; each opens its own pom block on
     * the same module.
     */
    fun configurePlugins(buildSystem: MutableBuildSystemModule) {
        processKotlinMaven(buildSystem)
        processMavenCompiler(buildSystem)
    }

    private fun processKotlinMaven(buildSystem: MutableBuildSystemModule) {
        buildSystem.pom {
            build {
                plugins {
                    plugin(MavenPlugins.kotlinMaven) {
                        executions {
                            getOrAddExecution("compile", "compile", "compile")
                            getOrAddExecution("test-compile", "test-compile", "test-compile")

                            // The kapt execution has its own configuration: the source
                            // directories, plus the mapstruct processor on its annotation
                            // processor path, so that mapstruct runs through kapt for Kotlin
                            // sources.
                            getOrAddExecution("kapt", null, "kapt") {
                                configuration {
                                    addSourceDirsIfNotExists()

                                    //add mapstruct processor for kapt
                                    annotationProcessorPaths {
                                        addAnnotationProcessorPathIfNotExists(CandidateDependencies.Misc.mapstructProcessor)
                                    }
                                }
                            }
                        }

                        // allOpen and noArg are needed as plugin dependencies because the spring
                        // and jpa compiler plugins added below are presets of those two plugins.
                        dependencies {
                            addDependencyIfNotExists(MavenPlugins.allOpen)
                            addDependencyIfNotExists(MavenPlugins.noArg)
                            addDependencyIfNotExists(CandidateDependencies.Misc.mapstructProcessor)
                        }

                        configuration {
                            args {
                                // -Xjsr305=strict makes JSR-305 nullability annotations in Java
                                // code strictly affect Kotlin types instead of only producing
                                // warnings.
                                addArgIfNotExists("-Xjsr305=strict")
                            }

                            compilerPlugins {
                                addCompilerPluginIfNotExists("spring")
                                addCompilerPluginIfNotExists("jpa")
                            }
                        }
                    }
                }
            }
        }
    }

    private fun processMavenCompiler(buildSystem: MutableBuildSystemModule) {
        buildSystem.pom {
            build {
                plugins {
                    plugin(MavenPlugins.compile) {
                        executions {
                            // Passing "none" for the built-in default-compile and
                            // default-testCompile executions is the usual Maven way to unbind
                            // them, so javac runs only through the executions added next.
                            getOrAddExecution("default-compile", "none")
                            getOrAddExecution("default-testCompile", "none")

                            // These share the compile and test-compile phases with the Kotlin
                            // executions, and within one phase Maven runs plugins in POM order.
                            getOrAddExecution("java-compile", "compile", "compile")
                            getOrAddExecution("java-test-compile", "test-compile", "testCompile")
                        }
                    }
                }
            }
        }
    }
}
