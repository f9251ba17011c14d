/*
 * Project service contract that decides whether a Kotlin call expression is a Gradle dependency;
 * getInstance fetches the registered implementation.
 */
package com.telsaria.ampsbb.gradle

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.psi.KtCallExpression

interface GradleHelper {

    companion object {
        fun getInstance(project: Project): GradleHelper = project.service()
    }

    fun isGradleDependency(expression: KtCallExpression): Boolean
}
