/*
 * Subclasses KtAnnotationAppender without overrides, only passing the project through.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.backend.ed.annotation.KtAnnotationAppender
import com.intellij.openapi.project.Project

class JpabKotlinAnnotationAppender(project: Project) : KtAnnotationAppender(project) {
}
