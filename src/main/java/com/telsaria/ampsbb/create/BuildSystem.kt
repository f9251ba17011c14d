/*
 * Holds the display labels of the three supported build systems as string constants.
 */
package com.telsaria.ampsbb.create

object BuildSystem {
    const val MAVEN = "Maven"
    const val GRADLE_GROOVY = "Gradle - Groovy"
    const val GRADLE_KOTLIN = "Gradle - Kotlin"
}
