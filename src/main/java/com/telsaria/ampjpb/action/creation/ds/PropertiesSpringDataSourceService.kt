/*
 * Writes the dialog's data-source settings into a properties file and reports which of them differ
 * from what the file holds. addProperties works inside one write command. It deletes any existing
 * entry for each key and adds it again, chaining each new entry after the previous one so the keys
 * keep the dialog's order and sit where the old block was. findPropertiesByInfo compares only keys
 * the file already contains.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampjpb.action.creation.ds.CreateSpringDataSourceDialog.SpringDataSourceInfo
import com.intellij.lang.properties.IProperty
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

class PropertiesSpringDataSourceService : SpringDataSourceServiceEP() {
    override fun canHandle(file: PsiFile): Boolean = file is PropertiesFile

    override fun addProperties(file: PsiFile, project: Project, info: SpringDataSourceInfo) {
        val properties = propertiesFromDialog(info)
        // The cast relies on canHandle having accepted only properties files.
        val propertiesFile = PsiManager.getInstance(project).findFile(file.virtualFile) as PropertiesFile

        // Insertion is anchored at the file's entry for the first dialog key, the URL; if the file
        // lacks it, the anchor starts as null.
        var lastProperty: IProperty? = propertiesFile.findPropertyByKey(properties.entries.first().key)

        WriteCommandAction.runWriteCommandAction(
            project
        ) {
            properties.forEach { (key, value) ->
                val existedProperty = propertiesFile.findPropertyByKey(key)
                // If the entry about to be deleted is the anchor, the anchor moves to the entry
                // before it. With entries a, url, b and url as the anchor, the anchor becomes a
                // and the new url goes after a. For the file's first entry, getOrNull gives null.
                if (existedProperty != null && existedProperty == lastProperty) {
                    val all = propertiesFile.properties
                    lastProperty = all.getOrNull(all.indexOf(existedProperty) - 1)
                }
                existedProperty?.psiElement?.delete()

                // Default values are deleted but not added again, so the file keeps no entry for
                // them.
                if (isPropertyWithDefaultValue(key, value))
                    return@forEach

                val property = propertiesFile.addPropertyAfter(key, value, lastProperty)
                lastProperty = property
            }


            // The database key is only updated when it already exists; it is never added. A
            // database-platform entry names the old dialect, so it is removed and the dialect is
            // detected from the new connection.
            propertiesFile.findPropertyByKey(DATABASE_PROP)?.setValue(info.dbProperties.type.id)
            propertiesFile.findPropertyByKey(DATABASE_PLATFORM_PROP)?.psiElement?.delete()
        }
    }

    override fun findPropertiesByInfo(
        file: PsiFile,
        info: SpringDataSourceInfo
    ): LinkedHashMap<String, String> {
        val propertiesFile = file as PropertiesFile
        val result = linkedMapOf<String, String>()
        val propertiesDialog = propertiesFromDialog(info)

        for (propDialog in propertiesDialog) {
            val propFile = propertiesFile.findPropertyByKey(propDialog.key) ?: continue
            // Keys missing from the file are skipped. The result maps each changed key to the
            // dialog's value, in dialog order.
            if (propFile.value != propDialog.value) {
                result[propDialog.key] = propDialog.value
            }
        }

        return result
    }
}
