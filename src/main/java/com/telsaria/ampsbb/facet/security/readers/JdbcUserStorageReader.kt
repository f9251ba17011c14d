/*
 * Reads JDBC user storage into a JdbcUserStorageModel from the jdbcAuthentication call of a
 * configuration class. It copies the role prefix and the user cache reference into the model. It
 * also copies the data source, matched by name against the module's known data sources, and the
 * element of the last method call. autoconfigured yields no model for this storage.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.security.userstorage.JdbcUserStorageModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class JdbcUserStorageReader(project: Project) : UserStorageReader<JdbcUserStorageModel>(project) {
    override fun readModelFromConfiguration(configurationClass: UClass?): JdbcUserStorageModel? {
        return securityReader(configurationClass, "jdbcAuthentication") {
            if (!isConfigured())
                return@securityReader null

            val model = modelInstance()

            readString("rolePrefix") { _, value -> model.rolePrefix = value }
            // Without a class or a resolvable module, the datasource lookup is skipped and
            // dataSource is not assigned.
            val module = configurationClass?.let { it.module() }

            if (module != null) {
                readReference("datasource") { _, value ->
                    val dsName = value.substringAfter("(")
                    // find returns null when no data source has that name, so an unmatched name
                    // sets dataSource to null.
                    model.dataSource = SpringDataSourceManager.getInstance(project)
                        .collectDataSources(module)
                        .find { it.name == dsName }
                }
            }

            readReference("userCache") { _, value -> model.userCache = BeanCreatorModel.OldValue(value)}
            // psiElement points at the last collected call and stays unset when there are none.
            val lastMethodCall = methodCalls().lastOrNull()

            if (lastMethodCall != null) {
                model.psiElement = lastMethodCall.javaPsi
            }

            model
        }
    }

    override fun modelInstance() = JdbcUserStorageModel()

    override fun storageClass() = "org.springframework.security.provisioning.JdbcUserDetailsManager"

    /**
     * Unlike the in-memory reader, there is no default model for JDBC storage.
     */
    override fun autoconfigured(module: Module, configurationClass: UClass?): JdbcUserStorageModel? {
        return null
    }
}
