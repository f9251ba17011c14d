@file:JvmName("ApplicationUtilsKt")

package com.telsaria.ampintellij.util

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project

/** Whether the IDE is the Ultimate edition (product code IU). */
fun isUltimate(): Boolean = ApplicationInfo.getInstance().build.productCode == "IU"

/** Whether the project's indexes are being built. */
fun isInDumbMode(project: Project): Boolean = DumbService.isDumb(project)
