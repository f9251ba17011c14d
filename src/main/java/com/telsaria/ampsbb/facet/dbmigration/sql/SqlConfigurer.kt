/*
 * Applies a SqlConfigurationModel to the project inside one write action. It makes sure the script
 * directory exists and stores its PSI directory on the model, then writes
 * spring.jpa.hibernate.ddl-auto. When an InitScriptModel is given and a Boot version is found, it
 * points the schema and data properties at that directory and creates any missing schema.sql and
 * data.sql files.
 */
package com.telsaria.ampsbb.facet.dbmigration.sql

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.structure.configuration.jpa.InitScriptModel
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.ide.util.DirectoryUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiManager

class SqlConfigurer(private val initScriptModel: InitScriptModel?, private val model: SqlConfigurationModel,
                    hModule: HModule,
                    parent: SpringModuleConfigurer? = null,
): SpringModuleConfigurer(hModule, parent) {

    override fun doConfigure() {
        write(project) {
            val root = VfsUtil.createDirectoryIfMissing(model.selectedRoot, model.location)
            var dbDir = root.toPsiDir(project)
            // If the VFS directory cannot be resolved to a PSI directory, the location path is
            // created through PSI instead.
            if (dbDir == null)
                dbDir = DirectoryUtil.mkdirs(PsiManager.getInstance(project), model.location)
            model.directory = dbDir

            // Falls back to the main module's default property source; the !! requires a main
            // module.
            val propertySource = propertySource
                ?: PropertiesManager.getInstance(project).getOrCreateDefaultPropertySource(hModule.getMainModule()!!)
            val dbDirName = model.location
            propertySource.updateOrDeleteProperty("spring.jpa.hibernate.ddl-auto") { model.ddlAuto.toString() }
            // Without an init script model or a detectable Boot version, only ddl-auto is written
            // and no script files are created.
            initScriptModel ?: return@write
            val version = SpringUtil.bootVersion(project) ?: return@write

            // Boot 2.5.0 takes this branch and uses the init model's prefix, so nothing is written
            // when the prefix is null. Boot 2.6.0 takes the spring.sql.init branch.
            if (version <= SpringVersion("2.5.0")) {
                val prefix = initScriptModel.propertiesPrefix
                if (prefix != null) {
                    propertySource.updateOrDeleteProperty("$prefix.schema") {
                        "classpath*:$dbDirName/schema.sql"
                    }
                    propertySource.updateOrDeleteProperty("$prefix.data") {
                        "classpath*:$dbDirName/data.sql"
                    }
                }
            } else {
                propertySource.updateOrDeleteProperty("spring.sql.init.schema-locations") {
                    "classpath*:$dbDirName/schema.sql"
                }
                propertySource.updateOrDeleteProperty("spring.sql.init.data-locations") {
                    "classpath*:$dbDirName/data.sql"
                }
            }

            // Files that already exist are left alone, so running this again does not replace
            // existing scripts.
            if (dbDir.findFile("data.sql") == null)
                dbDir.createFile("data.sql")
            if (dbDir.findFile("schema.sql") == null)
                dbDir.createFile("schema.sql")
        }
    }

}
