/*
 * Adds Spring datasource properties to YAML files, and looks them up there, for the datasource
 * creation dialog. canHandle accepts YAML files only. Both other methods turn the dialog info into
 * key/value pairs through propertiesFromDialog and work on the first property source that
 * YamlPropertySourceFactory returns for the file. addProperties writes every pair in a single
 * write command. findPropertiesByInfo reports which of those keys the file already defines.
 */
package com.telsaria.ampjpb.yaml

import com.telsaria.ampintellij.properties.PropertyCreationPosition
import com.telsaria.ampintellij.properties.impl.YamlPropertySourceFactory
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampjpb.action.creation.ds.CreateSpringDataSourceDialog
import com.telsaria.ampjpb.action.creation.ds.SpringDataSourceServiceEP
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile

class YamlSpringDataSourceService : SpringDataSourceServiceEP() {

    override fun canHandle(file: PsiFile): Boolean {
        return file is YAMLFile
    }

    override fun addProperties(file: PsiFile, project: Project, info: CreateSpringDataSourceDialog.SpringDataSourceInfo) {
        file as YAMLFile
        val properties = propertiesFromDialog(info)
        // first() throws when the factory returns no property source for the file.
        val fileSource = YamlPropertySourceFactory(project).getPropertySources(file).first()
        WriteCommandAction.runWriteCommandAction(project) {
            properties.forEach {
                // Pairs that isPropertyWithDefaultValue flags go through updateOrDeleteProperty
                // with an empty value. Other pairs overwrite an existing property or are created
                // at the last position.
                if (isPropertyWithDefaultValue(it.key, it.value)) {
                    fileSource.updateOrDeleteProperty(it.key) { "" }
                } else {
                    val existing = fileSource.findProperty(it.key)
                    if (existing != null) {
                        existing.value = it.value
                    } else {
                        fileSource.createProperty(
                            it.key, it.value, PropertyCreationPosition.LimitPosition.Last
                        )
                    }
                }
            } }
    }

    override fun findPropertiesByInfo(file: PsiFile, info: CreateSpringDataSourceDialog.SpringDataSourceInfo): LinkedHashMap<String, String> {
        file as YAMLFile
        // The result keeps the dialog's iteration order and maps each key to the dialog's value,
        // not the file's.
        val map = LinkedHashMap<String, String>()
        val properties = propertiesFromDialog(info)
        val property = file.project.let { YamlPropertySourceFactory(it).getPropertySources(file) }
                .first().properties.map { it.key }.toSet()
        // A file with no properties yields an empty map without checking the dialog keys.
        if (property.isEmpty())
            return map
        properties.forEach {
            if (property.contains(it.key))
                map[it.key] = it.value
        }
        return map
    }
}
