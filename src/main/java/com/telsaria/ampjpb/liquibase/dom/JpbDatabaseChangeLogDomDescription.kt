/*
 * Registers the Liquibase changelog DOM model, rooted at the databaseChangeLog tag in the
 * Liquibase changelog namespace, and decides for each XML file whether the model applies to it.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlFile
import com.intellij.util.xml.DomFileDescription

class JpbDatabaseChangeLogDomDescription : DomFileDescription<DatabaseChangeLog>(
    DatabaseChangeLog::class.java,
    "databaseChangeLog",
    "http://www.liquibase.org/xml/ns/dbchangelog"
) {

    /**
     * The checks short-circuit in order: during dumb mode the file is never claimed, and the
     * library lookup in isSupportedProject runs only for files already recognised as changelogs.
     */
    override fun isMyFile(file: XmlFile, module: Module?): Boolean {
        return !DumbService.isDumb(file.project) && isMyFile(file) && isSupportedProject(file.project)
    }

    companion object {
        /**
         * Fully qualified annotation class name that is looked up in the project's libraries.
         */
        private const val JMIX_ENTITY = "io.jmix.core.metamodel.annotation.JmixEntity"

        fun isMyFile(file: XmlFile): Boolean {
            return LiquibaseConstant.isLiquibaseChangeLog(file)
        }

        // Unsupported only when the Jmix plugin is enabled and Jmix is on the project's classpath
        fun isSupportedProject(project: Project): Boolean {
            val jmixPlugin = HProjectUtils.findPluginById("io.jmix.studio")

            // The library lookup runs only when the io.jmix.studio plugin is found and enabled.
            return jmixPlugin == null || !jmixPlugin.isEnabled ||
                !HProjectUtils.isClassAvailableInLibraries(project, JMIX_ENTITY)
        }
    }
}
