package com.telsaria.ampintellij.util

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import kotlin.reflect.KProperty

/**
 * The properties component of the project, or the application's one without a project.
 */
fun propComponent(project: Project?): PropertiesComponent =
    if (project == null) PropertiesComponent.getInstance() else PropertiesComponent.getInstance(project)

/**
 * The key a delegated property is stored under: the given name, else the owner's class name and
 * the property's name.
 */
fun propName(name: String?, thisRef: Any?, property: KProperty<*>): String =
    name ?: listOfNotNull(thisRef?.javaClass?.name, property.name).joinToString(".")
