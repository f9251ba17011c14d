/*
 * Builds a CloudConfigServerModel from a module's property source by reading the
 * spring.cloud.config.server keys, then the encryption keys, then asking each CloudConfigProvider
 * for its own model. readCloudConfigureModel is the entry point and caches the result per property
 * file, while readServerModel does the uncached work. The model starts from the no-argument
 * constructor, not DEFAULT, so an absent key leaves an empty string: defaultProfile stays empty
 * rather than becoming default.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class CloudConfigServerModelReader(val project: Project) {

    fun readCloudConfigureModel(module: Module, propertySource: PropertySource?) : CloudConfigServerModel {
        val file = propertySource?.file

        if (file != null) {
            // The result is cached on the file under this key through cachedValue. With no
            // property source, no file or a null cached result, an empty model is returned below.
            file.cachedValue("cloud-config-server-model") {
                readServerModel(CloudConfigContext(module, propertySource))
            }
            ?.let { return it }
        }

        return CloudConfigServerModel()
    }

    fun readServerModel(context: CloudConfigContext): CloudConfigServerModel {
        val model = CloudConfigServerModel()

        readServerModel(model, context.propertySource)
        readEncryption(model, context.propertySource)

        // Providers run after the properties are read. A provider that returns null adds no entry,
        // so the list holds only non-null models.
        model.configModels = CloudConfigProvider.providers(project)
                .mapNotNull { it.readModel(context) }
                .toMutableList()

        return model
    }

    private fun readServerModel(model: CloudConfigServerModel,
                                propertySource: PropertySource?) {
        propertySource?.let {
            propertySource.getPropertyValue("spring.cloud.config.server.bootstrap")?.let {
                // Only the exact text true gives true. Any other present value, such as TRUE or
                // yes, gives false, and an absent key keeps the constructor default.
                model.bootstrapServer = it == "true"
            }

            propertySource.getPropertyValue("spring.cloud.config.server.accept-empty")?.let {
                model.acceptEmptyConfiguration = it == "true"
            }

            propertySource.getPropertyValue("spring.cloud.config.server.fail-on-composite-error")?.let {
                model.failOnCompositeError = it == "true"
            }

            propertySource.getPropertyValue("spring.cloud.config.server.prefix")?.let {
                model.prefix = it
            }

            propertySource.getPropertyValue("spring.cloud.config.server.default-label")?.let {
                model.defaultLabel = it
            }

            propertySource.getPropertyValue("spring.cloud.config.server.default-application-name")?.let {
                model.defaultApplicationName = it
            }

            propertySource.getPropertyValue("spring.cloud.config.server.default-profile")?.let {
                model.defaultProfile = it
            }
        }
    }


    private fun readEncryption(model: CloudConfigServerModel,
                               propertySource: PropertySource?) {
        propertySource?.let {
            val encryptionEnabled = propertySource.getPropertyValue("spring.cloud.config.server.encrypt.enabled")
            // Any value other than exactly true leaves the encryption type at NONE and skips every
            // encrypt key.
            if (encryptionEnabled == "true") {
                val encryptionKey = propertySource.getPropertyValue("encrypt.key")
                propertySource.getPropertyValue("spring.cloud.config.server.encrypt.plain-text-encrypt")?.let {
                    model.encryption.plainTextEncrypt = it == "true"
                }

                // Without a symmetric key, encryption is keystore-based
                if (encryptionKey.isNullOrBlank()) {
                    model.encryption.type = CloudConfigServerModel.Encryption.Type.ASYMMETRIC
                    propertySource.getPropertyValue("encrypt.key-store.location")?.let {
                        model.encryption.keystore.location = it
                    }
                    propertySource.getPropertyValue("encrypt.key-store.password")?.let {
                        model.encryption.keystore.password = it
                    }
                    propertySource.getPropertyValue("encrypt.key-store.alias")?.let {
                        model.encryption.keystore.alias = it
                    }
                    propertySource.getPropertyValue("encrypt.key-store.type")?.let {
                        model.encryption.keystore.type = it
                    }
                } else {
                    model.encryption.type = CloudConfigServerModel.Encryption.Type.SYMMETRIC
                    // isNullOrBlank returning false guarantees a non-null value here, so the key
                    // can be assigned to the non-null property.
                    model.encryption.encryptionKey = encryptionKey
                }
            }
        }
    }
}
