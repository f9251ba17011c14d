/*
 * Holds the mutable settings for a secrets-server configuration source: the connection address,
 * how keys are looked up, and the credentials. The enabled flag is passed up to
 * CloudConfigServerModel.ConfigModel. All three credential holders are kept at once, and
 * authenticationMethod picks which one applies; null means none is picked. Numeric values such as
 * port, connectionTimeout and kvVersion are stored as strings.
 */
package com.telsaria.ampsbb.cloud.server.providers.vault

import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.telsaria.ampsbb.cloud.server.providers.ProxySettings

@Suppress("ConstructorParameterNaming")
class VaultCloudConfigModel(
        isEnabled: Boolean = false,
        var scheme: Scheme = Scheme.HTTP,
        var host: String = "",
        var port: String = "",
        var connectionTimeout: String = "",
        var backend: String = "",
        var defaultKey: String = "",
        var pathToKey: String = "",
        var profileSeparator: String = "",
        var kvVersion: String = "",
        var namespace: String = "",
        var authenticationMethod: AuthenticationMethod? = null,
        var tokenAuthentication: TokenAuthentication = TokenAuthentication(),
        var appRoleAuthentication: AppRoleAuthentication = AppRoleAuthentication(),
        var sslAuthentication: SslAuthentication = SslAuthentication(),
        var skipSslValidation: Boolean = false,
        var proxySettings: ProxySettings = ProxySettings()
) : CloudConfigServerModel.ConfigModel(isEnabled) {

    /**
     * Marker type with no members, shared by the three credential holders.
     */
    interface Authentication

    /**
     * Has no preset companion, so DEFAULT builds a fresh instance with an empty token.
     */
    class TokenAuthentication(
            var token: String = ""
    ) : Authentication

    @Suppress("SpellCheckingInspection")
    class AppRoleAuthentication(
            var appRolePath: String = "",
            var role: String = "",
            var roleId: String = "",
            var secretId: String = ""
    ) : Authentication {
        companion object {
            /**
             * Preset whose appRolePath is "approle" and whose role, roleId and secretId are empty.
             */
            val DEFAULT = AppRoleAuthentication(
                    "approle",
                    "",
                    "",
                    ""
            )
        }
    }

    class SslAuthentication(
            var keyStore: String = "",
            var keyStorePassword: String = "",
            var trustStore: String = "",
            var trustStorePassword: String = "",
            var certAuthPath: String = ""
    ) : Authentication {
        companion object {
            /**
             * Preset where only certAuthPath is set, to "cert"; the store paths and passwords are
             * empty.
             */
            val DEFAULT = SslAuthentication(
                    "",
                    "",
                    "",
                    "",
                    "cert"
            )
        }
    }

    enum class Scheme {
        HTTP, HTTPS
    }

    enum class AuthenticationMethod {
        APPROLE, CERT, TOKEN
    }

    companion object {
        /**
         * Reuses the AppRoleAuthentication.DEFAULT and SslAuthentication.DEFAULT instances rather
         * than copies. Changing a field on this model's appRoleAuthentication or sslAuthentication
         * therefore also changes those presets.
         */
        val DEFAULT = VaultCloudConfigModel(
                isEnabled = false,
                scheme = Scheme.HTTP,
                host = "127.0.0.1",
                port = "8200",
                connectionTimeout = "5",
                backend = "secret",
                defaultKey = "application",
                pathToKey = "",
                profileSeparator = ",",
                kvVersion = "1",
                namespace = "",
                authenticationMethod = null,
                tokenAuthentication = TokenAuthentication(),
                appRoleAuthentication = AppRoleAuthentication.DEFAULT,
                sslAuthentication = SslAuthentication.DEFAULT,
                skipSslValidation = false,
                proxySettings = ProxySettings()
        )
    }
}
