/*
 * Scans a project for property sources inside one read action, in three passes. First it reads
 * indexed .properties files, then YAML files when a YAML file type can be found; in both passes
 * only files whose base name is application or starts with application- count. Last it reads files
 * named in @PropertySource annotations on configuration classes, resolved from each class's scope.
 * Everything is collected into one insertion-ordered set, so equal sources are kept once, and the
 * pass order decides which value a first-match lookup sees.
 */
package com.telsaria.ampjpb.backend.props

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.telsaria.ampintellij.properties.impl.PropertiesFileSource
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.SearchHelper
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.lang.Language
import com.intellij.lang.properties.PropertiesLanguage
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore

class SpringPropertiesConfigurationImpl(val project: Project) : SpringPropertiesConfiguration {

    companion object {
        val log = Logger.getInstance(SpringPropertiesConfigurationImpl::class.java)
    }

    private val psiManager = PsiManager.getInstance(project)
    private val searchHelper = SearchHelper.getInstance(project)

    override fun loadAllPropertySources(): List<PropertySource> {
        val applicationPropertiesScope = GlobalSearchScope.projectScope(project)
        val configurationClassesScope = GlobalSearchScopesCore.projectProductionScope(project)
        return loadPropertySourcesFromScope(applicationPropertiesScope, configurationClassesScope)
    }


    override fun loadPropertySourcesFromScope(applicationPropertiesScope: GlobalSearchScope, configurationClassesScope: GlobalSearchScope): List<PropertySource> {
        // Without a properties file type nothing is scanned at all, not even YAML.
        val propertiesFileType = PropertiesLanguage.INSTANCE.associatedFileType ?: return emptyList()
        val sources = mutableSetOf<PropertySource>()
        // File index and PSI queries need read access, so all three passes share this one read
        // action.
        runReadAction {
            findApplicationFiles(propertiesFileType, sources, applicationPropertiesScope)
            findYamlFileType()?.let { fileType ->
                findApplicationFiles(fileType, sources, applicationPropertiesScope)
            }
            findAllPropertySourcesInConfigurations(sources, configurationClassesScope)
        }
        // The set keeps insertion order, so application files come before annotation-declared ones
        // in the list.
        return sources.toList()
    }

    private fun findAllPropertySourcesInConfigurations(
        sources: MutableSet<PropertySource>,
        scope: GlobalSearchScope
    ) {
        val propertySourceAnnotations = SpringPropertySourceSearch.getInstance(project)
            .getPropertySourceAnnotations(scope)
        for (propertySourceAnn in propertySourceAnnotations) {
            // An annotation not inside a class is skipped, because the class's resolve scope is
            // needed to find the file.
            val configurationClass = propertySourceAnn.getContainingClass() ?: continue
            // An annotation with no value array contributes nothing.
            val propertiesFileNames = StudioAnnotationUtil.getArrayAttributeValue(propertySourceAnn, "value")
                ?: continue
            for (propertyFileName in propertiesFileNames) {
                // Only names ending in .properties, .yaml or .yml go on, so "config.xml" is
                // ignored.
                if (!propertyFileName.endsWith(".properties") && !propertyFileName.endsWith(".yaml") && !propertyFileName.endsWith(".yml")) {
                    continue
                }
                // The location prefix is stripped before searching, for example
                // "classpath*:db.properties" becomes "db.properties". The result is kept only if
                // it is a PropertiesFile; any other PSI, or no match, adds nothing.
                val noPrefixFileName = propertyFileName
                    .removePrefix("classpath:")
                    .removePrefix("classpath*:")
                    .removePrefix("file:")
                (searchHelper.findFile(noPrefixFileName, PsiFile::class.java, configurationClass.resolveScope)
                        as? PropertiesFile)
                    ?.let { PropertiesFileSource(it) }
                    ?.let { sources.add(it) }
            }
        }
    }

    private fun findApplicationFiles(propertiesFileType: FileType, sources: MutableSet<PropertySource>, scope: GlobalSearchScope) {
        // Matching uses the name without extension, so "application-dev.yml" matches while
        // "myapplication.properties" does not.
        FileTypeIndex.processFiles(propertiesFileType, { vf ->
            val fileName = vf.nameWithoutExtension
            if (fileName == "application" || fileName.startsWith("application-")) {
                val file = psiManager.findFile(vf)
                if (file != null) {
                    // A null factory or null source list means the file is skipped without error.
                    val propertySources = PropertySourceFactory.getInstance(project, file)
                            ?.getPropertySources(file)
                    if (propertySources != null) {
                        sources.addAll(propertySources)
                    }
                }
            }
            // Returning true keeps the index walk going through every file in scope.
            true
        }, scope)
    }

    private fun findYamlFileType(): FileType? {
        val lang = "yaml"
        // A null result means YAML is not supported here, and the YAML pass is skipped.
        val yamlLang = Language.findLanguageByID(lang)
        if (yamlLang == null) {
            log.info("$lang language not found")
            return null
        }
        val yamlFileType = yamlLang.associatedFileType
        // A missing file type is only logged. Without the assistant plugin the method then returns
        // null.
        if (yamlFileType == null) {
            log.info("$lang file type not found")
        }

        // With the plugin enabled, the first registered type shown as "YAML" other than the
        // language's own type is returned. If none exists the result is null and YAML files are
        // not scanned.
        if (HProjectUtils.isSpringBootAssistantPluginEnabled()) {
            // Use a registered YAML file type other than the one associated with the yaml language
            return FileTypeRegistry.getInstance().registeredFileTypes
                .find { fileType ->
                    fileType.displayName == "YAML" && fileType != yamlFileType
                }
        }

        return yamlFileType
    }
}
