/*
 * Runs a lambda as a write command action in a project and returns its result; the receiver form
 * delegates to the plain function.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable

fun <T> write(project: Project, action: () -> T) = WriteCommandAction.writeCommandAction(project).compute(ThrowableComputable<T, Throwable> { action() })

@JvmName("writeInProject")
fun <T> Project.write(action: () -> T): T = write(this, action)
