@file:JvmName("FqnResolverManagerKt")

package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.FqnDescriptor
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * Delegates to the descriptor, so the result depends on that descriptor's own module-aware getFqn.
 */
fun Project.getJpaFqn(module: Module?, descriptor: FqnDescriptor): String = descriptor.getFqn(this, module)

/** The same as [Project.getJpaFqn], for callers that pass the project first. */
@JvmName("getJpaFqnOf")
fun getJpaFqn(project: Project, module: Module?, descriptor: FqnDescriptor): String = project.getJpaFqn(module, descriptor)

/**
 * The persistence package is chosen per module: jakarta when the module is detected as Jakarta,
 * javax in every other case.
 */
fun Project.getJpaPrefix(module: Module?): String = if (HProjectUtils.isJakartaProject(this, module)) "jakarta.persistence" else "javax.persistence"
