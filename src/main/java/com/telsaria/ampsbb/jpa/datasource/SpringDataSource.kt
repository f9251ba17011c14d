/*
 * Models one Spring data source found in a module: its bean name, the properties prefix its
 * settings live under, the optional @Bean factory method and property source it came from, and
 * flags for new and default entries. The companion derives a prefix from a bean name, builds the
 * default primary data source, and copies a data source into a CustomDataStore. Equality and
 * hashing cover name, dbProperties, module, prefix, bean method, isNew and property source, and
 * leave out isDefault and originalDbProperties.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod
import java.util.Objects
import java.util.UUID

class SpringDataSource(
        name: String,
        val module: Module,
        var propertiesPrefix: String = generatePrefix(name),
        val beanMethod: PsiMethod? = null,
        var isNew: Boolean = false,
        val propertySource: PropertySource? = null,
        var isDefault: Boolean = false,
        val originalDbProperties: DbProperties? = null,
) : AbstractRdbmsStore(name), HasSpringProfile {

    companion object {
        const val DEFAULT_PRIMARY_DS_BEAN_NAME = "dataSource"
        const val DEFAULT_PRIMARY_DS_PROPERTIES_PREFIX = "spring.datasource"

        // Turns a camel-case bean name into a dotted properties prefix ending with ".datasource"
        fun generatePrefix(beanName: String): String {
            if (beanName.isBlank()) {
                return ""
            }
            if (beanName == DEFAULT_PRIMARY_DS_BEAN_NAME) {
                return DEFAULT_PRIMARY_DS_PROPERTIES_PREFIX
            }
            // Each capital letter becomes a dot plus its lowercase form, ".data.source" is then
            // joined, and ".datasource" is appended when absent: "secondaryDataSource" gives
            // "secondary.data.source", then "secondary.datasource"; "reportDb" gives "report.db",
            // then "report.db.datasource".
            return beanName.replace("[A-Z]".toRegex()) { match ->
                ".${match.value.lowercase()}"
            }.removeSuffix(".")
                    .replace(".data.source", ".datasource")
                    .run {
                        if (!contains(".datasource")) {
                            return@run "$this.datasource"
                        }
                        this
                    }
        }

        fun createDefault(module: Module) =
                SpringDataSource(DEFAULT_PRIMARY_DS_BEAN_NAME, module, isDefault = true)

        fun convertToCustomDataStore(dataSource: SpringDataSource): CustomDataStore {
            val dbType = dataSource.dbProperties.type
            // Each call makes a store with a fresh random UUID as its id, so two conversions of
            // the same data source never share an id.
            return CustomDataStore(dataSource.module.project, dbType,
                    UUID.randomUUID().toString())
                    .also {
                        it.name = dataSource.name
                        it.dbProperties = dataSource.dbProperties
                    }
        }
    }

    val project: Project
        get() = module.project

    override val profileName: String?
        get() = propertySource?.profileName

    override fun getId(): String = name

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpringDataSource

        if (name != other.name) return false
        if (dbProperties != other.dbProperties) return false
        if (module != other.module) return false
        if (propertiesPrefix != other.propertiesPrefix) return false
        if (beanMethod != other.beanMethod) return false
        if (isNew != other.isNew) return false
        if (propertySource != other.propertySource) return false

        return true
    }

    /**
     * Uses the same seven fields as equals; propertiesPrefix, isNew and dbProperties can change
     * after construction, so an instance must not be changed while it sits in a hash-based
     * collection.
     */
    override fun hashCode(): Int {
        return Objects.hash(name, dbProperties, module, propertiesPrefix, beanMethod, isNew, propertySource)
    }
}
