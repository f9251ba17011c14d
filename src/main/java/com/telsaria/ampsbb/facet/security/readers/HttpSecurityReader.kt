/*
 * Base for readers whose settings hang off Spring Security's HttpSecurity builder, passing that
 * class name to BaseSecurityModelReader.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.security.SecurityModel
import com.intellij.openapi.project.Project

abstract class HttpSecurityReader<T : SecurityModel> (project: Project) :
    BaseSecurityModelReader<T> (project, "org.springframework.security.config.annotation.web.builders.HttpSecurity")
