/*
 * Reads configuration properties and hints from Spring metadata JSON files in a scope, with
 * parsing done by the base class helpers. findMetadataFiles finds both standard file names, keeps
 * those directly under a META-INF directory and sorts them. Properties from all files go into one
 * shared LinkedHashMap, while hints are concatenated per file.
 */
package com.telsaria.ampsbb.properties.configuration

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.CommonProcessors

class SpringMetadataLibraryConfigurationPropertiesLoader(project: Project) :
    AbstractSpringMetadataConfigurationPropertiesLoader(project) {

    override fun loadProperties(scope: GlobalSearchScope): List<ConfigurationProperty> {
        val propertiesMap = linkedMapOf<String, ConfigurationProperty>()
        findMetadataFiles(scope).forEach {
            val configMetaJsonText = it.text
            // The file's path is passed as the priority argument of
            // collectConfigurationProperties.
            val metadataPriority = it.virtualFile.path

            collectConfigurationProperties(configMetaJsonText, metadataPriority, propertiesMap)
        }
        return propertiesMap.values.toList()
    }

    override fun loadPropertyHints(scope: GlobalSearchScope): List<PropertyHint> {
        return findMetadataFiles(scope).flatMap {
            collectPropertyHints(it.text, it.virtualFile.path)
        }
    }

    private fun findMetadataFiles(scope: GlobalSearchScope): List<PsiFile> {
        val processor = CommonProcessors.CollectProcessor<VirtualFile>()
        FilenameIndex.processFilesByNames(
            setOf(
                "spring-configuration-metadata.json",
                "additional-spring-configuration-metadata.json"
            ),
            true, scope, null, processor
        )

        return processor.results
            .filter {
                // This drops files with these names that sit outside a META-INF directory.
                it.parent?.name == "META-INF"
            }
            .mapNotNull { psiManager.findFile(it) }
            .sortedBy { it.name }
    }
}
