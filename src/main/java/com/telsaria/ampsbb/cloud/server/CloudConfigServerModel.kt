/*
 * Holds the Spring Cloud Config server settings as a mutable tree: the top-level model owns one
 * Encryption, which owns one Keystore, plus a list of ConfigModel entries. The no-argument
 * constructors give empty strings, NONE encryption and an empty keystore type. Each DEFAULT
 * companion instead supplies preset values.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel

class CloudConfigServerModel(var prefix: String = "",
                        var defaultApplicationName: String = "",
                        var defaultLabel: String = "",
                        var defaultProfile: String = "",
                        var failOnCompositeError: Boolean = true,
                        var bootstrapServer: Boolean = false,
                        var acceptEmptyConfiguration: Boolean = true,
                        var encryption : Encryption = Encryption()) {

    /**
     * Starts empty; the reader replaces it with whatever models the providers return.
     */
    var configModels : MutableList<ConfigModel> = mutableListOf()

    open class ConfigModel(var isEnabled:Boolean = false)

    class Encryption(var type: Type = Type.NONE,
                     var encryptionKey: String = "",
                     var plainTextEncrypt: Boolean = false,
                     var textEncryptorLocator: BeanCreatorModel? = null,
                     var keystore: Keystore = Keystore()) {

        enum class Type { NONE, SYMMETRIC, ASYMMETRIC }

        class Keystore(var location: String = "",
                       var password: String = "",
                       var alias: String = "",
                       var type: String = "") {
            companion object {
                /**
                 * This is one shared instance whose fields are var, so a write through DEFAULT is
                 * seen by every later user of it, including Encryption.DEFAULT.
                 */
                val DEFAULT = Keystore(type = "jks")
            }
        }

        companion object {
            val DEFAULT = Encryption(keystore = Keystore.DEFAULT)
        }
    }

    companion object {
        val DEFAULT = CloudConfigServerModel(
                defaultApplicationName = "application",
                defaultProfile = "default",
                failOnCompositeError = true,
                acceptEmptyConfiguration = true,
                encryption = Encryption.DEFAULT
        )
    }
}
