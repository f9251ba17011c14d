/*
 * Finds JDBC data sources declared in a project's Spring property files and turns them into data
 * stores, and keeps their login details in the IDE password store. Property sources are loaded
 * under a read action, each key ending in a URL suffix is grouped with its sibling username,
 * password and driver keys, and ${name:default} placeholders are resolved. Stores with an unknown
 * database type are dropped. The rest are deduplicated by connection properties and renamed so no
 * two stores share a name. Credentials are kept under service names built from a store id or URL.
 */
package com.telsaria.ampjpb.backend.ds

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampjpb.action.creation.ds.DbDriversManagerExtension
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampjpb.config.DataSourceInfo
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.UUID
import java.util.concurrent.Callable
import java.util.regex.Pattern

@Service(Service.Level.PROJECT)
class DataSourceLoader(val project: Project) {
    private val propertiesConfiguration = SpringPropertiesConfiguration.getInstance(project)

    /**
     * A getter with no backing field, so each read asks the extension again and gets the current
     * list.
     */
    val reverseEngineeringDataStores: List<DataStore> get() = DbDriversManagerExtension.getInstance().getReverseEngineeringDataStores(project)

    val customDataStores: List<CustomDataStore> get() = DbDriversManagerExtension.getInstance().getCustomDataStores(project)

    fun findDataStoreById(dataStoreId: String?): AbstractRdbmsStore? {
        if (dataStoreId == null)
            return null
        // Searches only the custom stores, not the reverse-engineering ones.
        return customDataStores.find { it.id == dataStoreId }
    }

    suspend fun getDetectedDataStores(): List<CustomDataStore> {
        // smartReadAction waits for indexing to finish before reading, while the blocking variant
        // below runs its read action at once on the calling thread.
        return smartReadAction(project) {
            val allPropertySources = propertiesConfiguration.loadAllPropertySources()
            allPropertySources.flatMap {
                findDataStores(it)
            }
        }.withUniqueNames()
    }

    fun getDetectedDataStoresBlocking(): List<CustomDataStore> {
        return runReadAction {
            val allPropertySources = propertiesConfiguration.loadAllPropertySources()
            allPropertySources.flatMap {
                runReadAction {
                    findDataStores(it)
                }
            }
        }.withUniqueNames()
    }

    private fun List<CustomDataStore>.withUniqueNames(): List<CustomDataStore> {
        // Keeps the first store for each equal dbProperties value, so a source that appears in two
        // property files yields one store.
        val distinctByPropertiesDataStores = this.distinctBy { it.dbProperties }
        initUniqueDataStoreName(distinctByPropertiesDataStores)
        return distinctByPropertiesDataStores
    }

    private fun initUniqueDataStoreName(dataStores: List<CustomDataStore>) {
        // Read once, because each access of the property queries the extension again.
        val customDataStores = customDataStores

        for (dataStore in dataStores) {
            val databaseName = dataStore.dbProperties.databaseName

            // Names are assigned in place during the loop, so later stores are checked against
            // names already given to earlier ones in this batch, as well as against existing
            // custom stores.
            val allDsWithoutCurr = customDataStores.union(dataStores.filter { it !== dataStore })
            dataStore.name = makeUniqueDataStoreName(allDsWithoutCurr.mapNotNull { it.name }, databaseName)
        }
    }

    /**
     * Suffixes start at 2: if "orders" and "orders2" are taken, the loop tries "orders2" and then
     * returns "orders3".
     */
    private fun makeUniqueDataStoreName(existNames: Collection<String>, databaseName: String): String {
        var idx = 1
        var result = databaseName
        while (existNames.contains(result)) {
            result = databaseName + (++idx)
        }
        return result
    }

    private fun findDataStores(propertySource: PropertySource): Collection<CustomDataStore> {
        val allProperties = propertySource.properties
        val urlProperties = allProperties.filter {
            val propertyKey = it.key
            // Matching ignores case, so "spring.datasource.URL" also counts. Its prefix
            // "spring.datasource" is then used to find sibling keys.
            propertyKey.endsWith(".url", true) ||
                    propertyKey.endsWith(".jdbcUrl", true) ||
                    propertyKey.endsWith(".jdbc-url", true)
        }

        return urlProperties.flatMap {
            createDataStores(allProperties, it)
        }
    }

    private fun createDataStores(
        allProperties: List<SpringProperty>, urlProperty: SpringProperty
    ): List<CustomDataStore> {
        val jdbcUrl = urlProperty.value
        val dataSourceKeyPrefix = urlProperty.key.substringBeforeLast(".")
        val username = findPropertyValue(allProperties, dataSourceKeyPrefix, "username")
        val password = findPropertyValue(allProperties, dataSourceKeyPrefix, "password")
        // Sibling keys must match exactly and with case, and the camel-case driver key is checked
        // before the dashed one.
        val driverClassName = findPropertyValue(allProperties, dataSourceKeyPrefix, "driverClassName", "driver-class-name")

        // Builds two candidates: false takes placeholder defaults and true reads system properties
        // or the environment. Candidates that cannot be resolved or are not JDBC URLs are dropped,
        // and when both give the same URL only the first is kept.
        val springDataSources = arrayOf(
            SpringDataSourceInfo.create(jdbcUrl, username, password, driverClassName, false),
            SpringDataSourceInfo.create(jdbcUrl, username, password, driverClassName, true)
        ).filterNotNull().distinctBy { it.url }

        return springDataSources.mapNotNull {
            // A new random id on every scan, so the same source gets a different id each time it
            // is detected.
            val dataStore = CustomDataStore(project, UUID.randomUUID().toString(), dataSourceKeyPrefix)
            dataStore.dbProperties = DbProperties.create(it.url, it.driverClassName)
                .setPassword(it.pass)
                .setUser(it.username)
            // Drops URLs whose database type DbProperties could not identify.
            if (dataStore.dbProperties.type == DbType.UNKNOWN)
                null
            else
                dataStore
        }
    }

    private fun findPropertyValue(
        allProperties: List<SpringProperty>,
        dataSourceKeyPrefix: String,
        vararg keyPostfixes: String
    ): String? {
        for (keyPostfix in keyPostfixes) {
            // Returns the first postfix that has a value, so a later postfix is only a fallback.
            val value = allProperties.find { it.key == "$dataSourceKeyPrefix.$keyPostfix" }?.value
            if (value != null)
                return value
        }
        return null
    }

    data class SpringDataSourceInfo(
        val url: String,
        val username: String?,
        val pass: String?,
        val driverClassName: String?
    ) {

        companion object {

            fun create(
                url: String, username: String?, pass: String?,
                driverClassName: String?, restoreByVar: Boolean
            ): SpringDataSourceInfo? {
                val processedUrl = processSpelExpression(url, restoreByVar)

                // The check runs after resolution, so "${DB_URL:jdbc:h2:mem:app}" passes in
                // default mode.
                if (processedUrl == null || !processedUrl.startsWith(JDBC_START_PREFIX))
                    return null
                // Unlike the URL, these fields become null when a placeholder cannot be resolved,
                // and the candidate is still kept.
                return SpringDataSourceInfo(processedUrl,
                    processSpelExpression(username, restoreByVar),
                    processSpelExpression(pass, restoreByVar),
                    processSpelExpression(driverClassName, restoreByVar))
            }

            // Resolves ${name:default} placeholders: from system properties/environment when restoreByVar is set,
            // otherwise from the default part. Returns null if a placeholder cannot be resolved.
            private fun processSpelExpression(value: String?, restoreByVar: Boolean): String? {
                if (value == null)
                    return null

                val matcher = SPEL_PATTERN.matcher(value)
                if (matcher.find()) {
                    val replacementValue = (if (restoreByVar) {
                        val envVariable = matcher.group(1)
                        System.getProperty(envVariable) ?: System.getenv(envVariable)
                    }
                    else {
                        // Group 2 is null when the placeholder has no ":default" part, so in
                        // default mode such a value resolves to null.
                        matcher.group(2)
                    }) ?: return null
                    val replacedValue = value.replaceRange(matcher.start(0), matcher.end(0), replacementValue)
                    return processSpelExpression(replacedValue, restoreByVar)
                }
                return value
            }
        }
    }

    fun getCredentials(info: DataSourceInfo): Credentials? {
        // Runs the password-store lookup on a pooled thread and blocks the caller until it
        // returns. The id key is tried first, and the URL key only when nothing is stored under
        // the id.
        return ApplicationManager.getApplication().executeOnPooledThread(Callable {
            PasswordSafe.instance.get(createCredentialAttributes(info.id)) ?:
            PasswordSafe.instance.get(createCredentialAttributes(info.url))
        }).get()
    }

    fun saveCredentials(dataStore: DataStore) {
        // Only RDBMS stores that have connection properties are saved, and others are ignored
        // without an error.
        val dbDataStore = dataStore as? AbstractRdbmsStore ?: return
        val dbProperties = dbDataStore.dbProperties ?: return
        val credentialAttributes = createCredentialAttributes(dbDataStore.id)
        val credentials = Credentials(dbProperties.user, dbProperties.password)
        PasswordSafe.instance.set(credentialAttributes, credentials)
    }

    fun removeCredentials(dataStore: DataStore) {
        val dbDataStore = dataStore as? AbstractRdbmsStore ?: return
        val credentialAttributes = createCredentialAttributes(dbDataStore.id)
        // Stores null for the id key, which clears that entry. An entry kept under the URL key
        // stays and can still be found by getCredentials.
        PasswordSafe.instance.set(credentialAttributes, null)
    }

    private fun createCredentialAttributes(key: String) =
        CredentialAttributes(generateServiceName("DataSource", key))

    companion object {
        @JvmStatic
        fun getInstance(project: Project): DataSourceLoader = project.service<DataSourceLoader>()

        // Group 1 is a word-character name and group 2 an optional default with no spaces. Both
        // are lazy, so matching stops at the first closing brace.
        val SPEL_PATTERN: Pattern = Pattern.compile("""\$\{(\w+?)(?:\:(\S+?))?\}""")

        const val JDBC_START_PREFIX = "jdbc:"
    }
}
