/*
 * Subclasses find the metadata texts and call collectConfigurationProperties once per file, in
 * priority order, with one shared map; the first file to define a property keeps its values.
 * collectPropertyHints reads the hints of one file on its own. Both parse with one shared
 * ObjectMapper that ignores unknown JSON fields. A parse failure is only logged at debug level, so
 * one bad file does not stop the others.
 */
package com.telsaria.ampsbb.properties.configuration

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager

/**
 * Reads Spring configuration metadata (META-INF/spring-configuration-metadata.json and its
 * additional-* companion) into configuration properties and value hints.
 */
abstract class AbstractSpringMetadataConfigurationPropertiesLoader(protected val project: Project) : ConfigurationPropertiesLoader {

    protected val psiManager: PsiManager = PsiManager.getInstance(project)

    /**
     * Unknown fields are ignored, so JSON entries that the metadata classes do not declare don't
     * fail the whole file.
     */
    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    /**
     * Adds the properties of one metadata file to the map, by name. A property met before keeps
     * its values; only what it lacks (type, description, default, source) is taken from the later
     * file. A file that does not parse is skipped; metadataPriority names it in the log.
     */
    protected fun collectConfigurationProperties(
        configMetaJsonText: String,
        metadataPriority: String,
        propertiesMap: MutableMap<String, ConfigurationProperty>
    ) {
        val metadata = try {
            mapper.readValue(configMetaJsonText, SpringConfigurationPropertiesMetadata::class.java)
        } catch (e: Exception) {
            LOG.debug("Unreadable configuration metadata $metadataPriority", e)
            return
        }
        metadata.properties.forEach { p ->
            val existing = propertiesMap[p.name]
            if (existing == null) {
                propertiesMap[p.name] = ConfigurationProperty(
                    project, p.name, p.type, p.sourceType, p.sourceMethod, p.description, p.defaultValue,
                    p.deprecated ?: (p.deprecation != null), p.deprecation
                )
            } else {
                // Example: if the first file gives no type and a later one gives java.lang.String,
                // the type is filled in. Deprecation data is not merged.
                existing.type = existing.type ?: p.type
                existing.sourceType = existing.sourceType ?: p.sourceType
                existing.sourceMethod = existing.sourceMethod ?: p.sourceMethod
                existing.description = existing.description ?: p.description
                existing.defaultValue = existing.defaultValue ?: p.defaultValue
            }
        }
    }

    /** The hints of one metadata file; an unreadable file gives none. */
    protected fun collectPropertyHints(configMetaJsonText: String, metadataPriority: String): List<PropertyHint> {
        val metadata = try {
            mapper.readValue(configMetaJsonText, SpringConfigurationHintsMetadata::class.java)
        } catch (e: Exception) {
            LOG.debug("Unreadable configuration metadata $metadataPriority", e)
            return emptyList()
        }
        // Missing hints, values or providers become empty lists.
        return metadata.hints.orEmpty().map { PropertyHint(it.name, it.values.orEmpty(), it.providers.orEmpty()) }
    }

    private companion object {
        val LOG = Logger.getInstance(AbstractSpringMetadataConfigurationPropertiesLoader::class.java)
    }
}
