/*
 * Holds fixed coordinates of Maven build plugins as CandidateDependency values, every one in
 * COMPILE scope, so that other code can ask for a plugin by name.
 */
package com.telsaria.ampsbb.dependency.maven.model

import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.CandidateDependencyScope

object MavenPlugins {
    val compile = CandidateDependency(
            "org.apache.maven.plugins",
            "maven-compiler-plugin",
            version = "3.8.1",
            scope = CandidateDependencyScope.COMPILE
    )

    /**
     * The Kotlin compiler plugin and the allopen and noarg plugins each repeat the version string
     * 2.0.0, so these must be changed together.
     */
    val kotlinMaven = CandidateDependency(
            "org.jetbrains.kotlin",
            "kotlin-maven-plugin",
            version = "2.0.0",
            scope = CandidateDependencyScope.COMPILE
    )

    /**
     * This one is built without a version argument, unlike the other four.
     */
    val springBoot = CandidateDependency(
            "org.springframework.boot",
            "spring-boot-maven-plugin",
            scope = CandidateDependencyScope.COMPILE
    )

    val allOpen = CandidateDependency(
            "org.jetbrains.kotlin",
            "kotlin-maven-allopen",
            version = "2.0.0",
            scope = CandidateDependencyScope.COMPILE
    )

    val noArg = CandidateDependency(
            "org.jetbrains.kotlin",
            "kotlin-maven-noarg",
            version = "2.0.0",
            scope = CandidateDependencyScope.COMPILE
    )
}
