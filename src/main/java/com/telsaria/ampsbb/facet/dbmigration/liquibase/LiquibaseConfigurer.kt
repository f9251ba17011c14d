/*
 * Creates a module's Liquibase master changelog from a bundled template, may point
 * spring.liquibase.change-log at it, and adds the Liquibase dependency. doConfigure picks the
 * template by format, resolves or creates the target directory inside a write action, records that
 * directory in the model, and writes the file only when no matching one exists.
 */
package com.telsaria.ampsbb.facet.dbmigration.liquibase

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.updatePropertyIfNotExists
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.intellij.ide.util.DirectoryUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiManager
import kotlin.text.Charsets

class LiquibaseConfigurer(
    private val model: LiquibaseConfigurationModel,
    hModule: HModule,
    parent: SpringModuleConfigurer? = null
) : SpringModuleConfigurer(hModule, parent) {

    override fun doConfigure() {
        // Every type other than YAML falls back to XML.
        val ext = if (model.changeLogType == ChangeLogType.YAML) "yaml" else "xml"
        // If the template resource is missing, configuration ends here before any directory, file,
        // property or dependency is touched.
        val changelogText =
            javaClass.classLoader.getResource("boot-initial-configurations/liquibase/db.changelog-master.$ext")?.let {
                String(it.readBytes(), Charsets.UTF_8)
            } ?: return

        // A blank filename throws IllegalArgumentException with this message.
        val filename = requireNotNull(model.filename.takeIf { it.isNotBlank() }) { "Filename must not be blank" }
        val changelogFile = "$filename.$ext"
        // The VFS route under selectedRoot is tried first, with PsiManager-based mkdirs as the
        // fallback; if the result is null, doConfigure returns without writing anything.
        val directory = project.write {
            VfsUtil.createDirectoryIfMissing(
                model.selectedRoot,
                model.changelogMasterDir
            )?.toPsiDir(project) ?: DirectoryUtil.mkdirs(
                PsiManager.getInstance(project),
                model.changelogMasterDir
            )

        } ?: return

        // The mutable model field exposes where the changelog was placed.
        model.directory = directory

        val changelogVf = directory.virtualFile
        // An existing changelog with the same name, for YAML also with the short yml extension, is
        // never overwritten or doubled.
        if (changelogVf.findChild(changelogFile) == null && (ext != "yaml" || changelogVf.findChild("$filename.yml") == null)) {
            project.write {
                changelogVf.createChildData(this, changelogFile)
                    .apply { VfsUtil.saveText(this, changelogText) }
            }
        }
        // Only a YAML changelog in db/changelog skips the property; for example, XML in
        // db/changelog yields classpath:/db/changelog/<filename>.xml, and a null propertySource
        // skips it as well.
        if (!(model.changelogMasterDir == "db/changelog" && model.changeLogType == ChangeLogType.YAML)) {
            propertySource?.run {
                updatePropertyIfNotExists(this, "spring.liquibase.change-log") {
                    "classpath:/${model.changelogMasterDir}/$changelogFile"
                }

            }
        }
        // The dependency is added even when an existing changelog meant no file was written.
        buildSystem.addDependency(CandidateDependencies.DbMigration.liquibase.byOrDefault(project))
    }
}
