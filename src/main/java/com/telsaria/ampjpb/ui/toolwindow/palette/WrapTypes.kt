package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.WrapType
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project

/**
 * The wrap types a repository method of [project] can use: those that need no check, and those
 * whose class is on the project's library classpath (e.g. Mono only with Reactor).
 */
fun filterWrapTypes(project: Project, types: Array<WrapType>): List<WrapType> =
    types.filter { !it.isCheckAvailability || HProjectUtils.isClassAvailableInLibraries(project, it.fqn) }
