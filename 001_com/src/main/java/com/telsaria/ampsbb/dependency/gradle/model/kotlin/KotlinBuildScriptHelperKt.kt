@file:JvmName("KotlinBuildScriptHelperKt")

package com.telsaria.ampsbb.dependency.gradle.model.kotlin

/**
 * The trailing newline keeps the next appended statement off the closing brace's line.
 */
internal val emptyDependenciesBlock = """
    dependencies {

    }
""".trimIndent() + "\n"
