/*
 * Binds the shared Java annotation appender to a project without adding behaviour.
 */
package com.telsaria.ampjpb.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.JavaAnnotationAppender
import com.intellij.openapi.project.Project

class JpabJavaAnnotationAppender(project: Project) : JavaAnnotationAppender(project)
