/*
 * Extension helpers that find Spring property sources, or single properties, by key prefix within
 * one module, across a project's production modules, or across a NodeScope's modules. Sources are
 * loaded through PropertiesManager, and results from several modules are concatenated in module
 * order.
 */
package com.telsaria.ampsbb.properties.util

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.properties.impl.FilePropertySource
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.configuration.FiltrationSettings
import com.telsaria.ampsbb.structure.configuration.invoke
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

fun PropertySource.findFirstPropertyWithPrefix(
    prefix: String,
    filtrationSettings: FiltrationSettings
): SpringProperty? = this.properties.firstOrNull {
            // Copying psiElement to a local lets the null check smart-cast it before it is passed
            // to filtrationSettings; a property with no PSI element never matches.
            val psiElement = it.psiElement
            psiElement != null && it.key.startsWith(prefix) && filtrationSettings.invoke(psiElement)
        }

/**
 * Test sources are never loaded here, and each source contributes at most its first matching
 * property, so sources with no match add nothing.
 */
fun Project.findFirstPropertyInEachPropertySource(
    prefix: String,
    filtrationSettings: FiltrationSettings
): List<SpringProperty> = ModuleProvider.getInstance(this).productionModules
                .flatMap { module -> PropertiesManager.getInstance(this).loadPropertySources(module, false) }
                .mapNotNull { it.findFirstPropertyWithPrefix(prefix, filtrationSettings) }

/**
 * Returns the first match found while walking the module's non-test sources in load order, or null
 * when no source has one.
 */
fun Module.findFirstPropertyWithPrefix(
    prefix: String,
    filtrationSettings: FiltrationSettings
): SpringProperty? =
    PropertiesManager.getInstance(this.project).loadPropertySources(this, false).firstNotNullOfOrNull { ps ->
        ps.findFirstPropertyWithPrefix(prefix, filtrationSettings)
    }

fun Module.getPropertySources(includeTests: Boolean): List<PropertySource> =
    PropertiesManager.getInstance(this.project).loadPropertySources(this, includeTests)

// Sources whose name starts with "application" come first
fun Module.getSortedPropertySources(includeTests: Boolean): List<FilePropertySource> =
        this.getPropertySources(includeTests).filterIsInstance<FilePropertySource>()
                .sortedBy { (it.visibleName?.split(".")?.firstOrNull() != "application") }

/**
 * Whole sources are returned, not just their matching properties.
 */
fun Project.findPropertySourcesContainingPropertyWithPrefix(
    prefix: String,
    filtrationSettings: FiltrationSettings,
    includeTests: Boolean = false
): List<PropertySource> = ModuleProvider.getInstance(this).productionModules
    .flatMap { module -> module.findPropertySourcesContainingPropertyWithPrefix(prefix, filtrationSettings, includeTests) }

/**
 * A source qualifies when at least one of its properties passes the same three checks used by the
 * single-source prefix search.
 */
fun Module.findPropertySourcesContainingPropertyWithPrefix(
    prefix: String,
    filtrationSettings: FiltrationSettings,
    includeTests: Boolean = false
): List<PropertySource> =
    getPropertySources(includeTests).filter { it.findFirstPropertyWithPrefix(prefix, filtrationSettings) != null }

/**
 * flatMap keeps module order and removes no duplicates.
 */
fun NodeScope.getPropertySources(includeTests: Boolean): List<PropertySource> =
    this.modules.flatMap { it.getPropertySources(includeTests) }

fun NodeScope.findPropertySourcesWithPrefix(
    prefix: String,
    filtrationSettings: FiltrationSettings,
    includeTests: Boolean = false): List<PropertySource> = this.modules.flatMap {
        // Applies the module-level prefix filter to each module in the scope and joins the
        // results.
        it.findPropertySourcesContainingPropertyWithPrefix(prefix, filtrationSettings, includeTests)
    }
