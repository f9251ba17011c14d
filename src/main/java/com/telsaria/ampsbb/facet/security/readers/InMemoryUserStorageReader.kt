/*
 * Reads in-memory user storage into an InMemoryUserStorageModel. readModelFromConfiguration looks
 * under the inMemoryAuthentication call and ties the model to the last collected method call.
 * autoconfigured instead builds a DEFAULT-sourced model. That model's only user, if there is one,
 * comes from the cached DefaultUserConfigurationProvider model for the module.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.facet.security.dialog.providers.DefaultUserConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.userstorage.InMemoryUserStorageModel
import com.telsaria.ampsbb.security.userstorage.PredefinedUserModel
import com.telsaria.ampsbb.service.security.cachedModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class InMemoryUserStorageReader(project: Project) : UserStorageReader<InMemoryUserStorageModel>(project) {
    override fun readModelFromConfiguration(configurationClass: UClass?): InMemoryUserStorageModel? {
        return securityReader(configurationClass, "inMemoryAuthentication") {
            if (!isConfigured())
                return@securityReader null

            val model = modelInstance()

            // With a chain of calls, psiElement points at the last one collected; with no calls it
            // keeps the fresh model's value.
            val lastMethodCall = methodCalls().lastOrNull()
            if (lastMethodCall != null) {
                model.psiElement = lastMethodCall.javaPsi
            }

            model
        }
    }

    override fun modelInstance() = InMemoryUserStorageModel()

    override fun storageClass() = "org.springframework.security.provisioning.InMemoryUserDetailsManager"

    override fun autoconfigured(module: Module, configurationClass: UClass?): InMemoryUserStorageModel {
        val model = modelInstance()

        // A null configurationClass still queries the provider, passing null in place of the class
        // element.
        val defaultUser = SecurityConfigurationProvider.provider(project, DefaultUserConfigurationProvider::class.java).cachedModel(module,
            configurationClass?.javaPsi)
        model.source = SecurityModelSource.DEFAULT
        // Without a default user, defaultUsers keeps its initial value and only the source is set.
        if (defaultUser != null) {
            model.defaultUsers = listOf(
                PredefinedUserModel(
                    defaultUser.name,
                    defaultUser.password,
                    roles = defaultUser.roles
                )
            )
        }
        return model
    }
}
