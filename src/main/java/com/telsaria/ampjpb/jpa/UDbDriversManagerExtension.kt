/*
 * Connects the plugin's driver-management extension point to the IDE's database tooling.
 * getActualDriverURLs finds the IDE drivers with a matching class and turns their classpath roots
 * into URLs of local jar files that exist. downloadDriversAndSaveState first asks the user to
 * confirm. It then runs the IDE's driver download for each DbType in a cancellable modal task and
 * calls back on the UI thread. The two data-store methods turn every data source in the project's
 * storage into plugin data stores through DataStoreUtils, and no state is kept between calls.
 */
package com.telsaria.ampjpb.jpa

import com.telsaria.ampjpb.action.creation.ds.DbDriversManagerExtension
import com.telsaria.ampjpb.db.DataStoreUtils
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.DbDriversBundle
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.DatabaseDriverImpl
import com.intellij.database.dataSource.DatabaseDriverManager
import com.intellij.database.dataSource.validation.DatabaseDriverValidator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.PathUtil
import com.intellij.util.ui.classpath.SimpleClasspathElement
import java.io.File
import java.net.URL

class UDbDriversManagerExtension : DbDriversManagerExtension {

    /**
     * Several drivers can share one class name, so their roots are merged. Duplicates are removed
     * twice, first among root URLs and then among file URLs, because different roots can give the
     * same path. Roots that are not .jar files and jars missing on disk are dropped, so the result
     * can be an empty array.
     */
    override fun getActualDriverURLs(project: Project, driverClassName: String): Array<URL> {
        return DatabaseDriverManager.getInstance().drivers
                .filter { it.driverClass == driverClassName }
                .flatMap { getClasspathElements(project, it) }
                .flatMap { it.classesRootUrls }
                .distinct()
                .flatMap { url ->
                    val path = PathUtil.toPresentableUrl(url)
                    // The check ignores case, so a path ending in ".JAR" is kept too.
                    if (StringUtil.endsWithIgnoreCase(path, ".jar")) {
                        val file = File(path)
                        if (file.exists()) listOf(file.toURI().toURL()) else emptyList()
                    } else {
                        emptyList()
                    }
                }
                .distinct()
                .toTypedArray()
    }

    private fun getClasspathElements(project: Project, driver: DatabaseDriver): List<SimpleClasspathElement> {
        // For DatabaseDriverImpl, additional classpath elements come before artifact elements.
        // Other drivers fall back to their plain classpathElements.
        return if (driver is DatabaseDriverImpl) {
            (driver.additionalClasspathElements.asSequence() + driver.artifactClasspathElements.asSequence())
                    .toList()
        } else {
            driver.classpathElements
        }
    }

    override fun downloadDriversAndSaveState(project: Project, dbTypes: List<DbType>, successCallback: Runnable) {
        // For example, two types with classes a.A and b.B give "classes 'a.A', 'b.B'". A type
        // whose driverClass is null is shown by its own Java class name.
        val driverClassMsg = (if (dbTypes.size == 1) "class " else "classes ") +
                dbTypes.map { dbType ->
                    val driverClass = dbType.driverClass ?: dbType::class.java.name
                    "'$driverClass'"
                }.joinToString(", ")

        val res = Messages.showYesNoDialog(project, DbDriversBundle.message("driver.0.not.found", driverClassMsg),
                DbDriversBundle.message("driver.files.not.found"),
                DbDriversBundle.message("download.driver.files"), Messages.getCancelButton(), Messages.getWarningIcon())

        // Any answer other than Yes, including closing the dialog, returns without downloading and
        // without calling successCallback.
        if (res != Messages.YES) {
            return
        }

        object : Task.Modal(project, DbDriversBundle.message("downloading.driver.files"), true) {
            override fun run(indicator: ProgressIndicator) {
                val application = ApplicationManager.getApplication()

                // The downloads run one after another on the task's background thread and all
                // report to the same indicator.
                dbTypes.forEach { dbType ->
                    val localDataSource = DataStoreUtils.createLocalDataSource(dbType)
                    val task = DatabaseDriverValidator.createDownloaderTask(localDataSource, null)
                    task.run(indicator)
                }

                // successCallback runs once, after every type has been processed, and invokeLater
                // puts it on the UI thread instead of the task's thread.
                application.invokeLater(successCallback)
            }
        }.queue()
    }

    /**
     * Each data source can give zero or more stores, and the results are flattened in storage
     * order.
     */
    override fun getCustomDataStores(project: Project): List<CustomDataStore> {
        val projectStorage = DataSourceStorage.getProjectStorage(project)

        return projectStorage.dataSources
                .flatMap { dataSource -> DataStoreUtils.createDataStores(project, dataSource) }
    }

    override fun getReverseEngineeringDataStores(project: Project): List<DataStore> {
        val projectStorage = DataSourceStorage.getProjectStorage(project)

        return projectStorage.dataSources
                .flatMap { dataSource -> DataStoreUtils.createReverseEngineeringDataStores(project, dataSource) }
    }
}
