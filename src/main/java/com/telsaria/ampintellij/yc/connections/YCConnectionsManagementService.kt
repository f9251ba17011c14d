/*
 * Keeps named Yandex Cloud connections and static access keys in two stores. Non-secret parts
 * (connection configs and access key IDs) live in the persisted state component. Tokens and secret
 * keys live in the IDE password safe, under service names derived from the entry name. Create and
 * edit flows show a dialog, write the config before the secret, and then read the entry back
 * through the same getters used elsewhere. A connection that has a CLI profile is pushed to the yc
 * CLI in the background, and the chosen profile name is written back into its config.
 */
package com.telsaria.ampintellij.yc.connections

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.telsaria.ampintellij.yc.cli.YandexCliExecutorService
import com.telsaria.ampintellij.yc.client.YCClient
import com.telsaria.ampintellij.yc.client.YCClientUtils
import com.telsaria.ampintellij.yc.client.YCServiceAccountKey
import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.util.progress.withProgressText
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Application-level service, so one instance holds the state for all projects; the injected
 * coroutine scope runs the background CLI profile updates.
 */
@Service(Service.Level.APP)
class  YCConnectionsManagementService(private val coroutineScope: CoroutineScope) {
    /**
     * Unknown properties are ignored so that service account key JSON files with extra fields
     * still deserialize into YCServiceAccountKey.
     */
    private val objectMapper: ObjectMapper = ObjectMapper().registerKotlinModule()
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    fun getConnections(): List<String> {
        return YCConnectionsStateComponent.getInstance().state.connections.keys.toList()
    }

    fun getConnectionConfigs(): Map<String, YCConnectionConfig> {
        return YCConnectionsStateComponent.getInstance().state.connections
    }

    /**
     * Returns null in several cases: the name has no stored config, a TOKEN connection has no
     * secret in the password safe, or a SERVICE_ACCOUNT_KEY connection has no key path or its file
     * is missing.
     */
    fun getConnection(name: String): StoredYCConnection? {
        val config = YCConnectionsStateComponent.getInstance().state.connections[name] ?: return null
        when (config.type) {
            YCConnectionType.TOKEN -> {
                val token = getToken(name)
                return token?.let { YCTokenConnection(name, config, it) }
            }

            YCConnectionType.SERVICE_ACCOUNT_KEY -> {
                val saKeyFilePath = config.serviceAccountKeyFile
                if (saKeyFilePath != null) {
                    val saKeyFile = File(saKeyFilePath)
                    // A missing file yields null, but a file that exists and fails to parse makes
                    // Jackson throw, and that exception reaches the caller.
                    return loadServiceAccountKey(saKeyFile)?.let { YCServiceAccountKeyConnection(name, config, it) }
                } else {
                    return null
                }
            }
        }
    }

    fun getStaticAccessKeyNames(): List<String> {
        return YCConnectionsStateComponent.getInstance().state.staticAccessKeys.keys.toList()
    }

    fun getStaticAccessKey(name: String): YCStaticAccessKey? {
        // Both halves are required, the key ID from state and the secret from the password safe;
        // if either is absent the result is null.
        val accessKeyId = YCConnectionsStateComponent.getInstance().state.staticAccessKeys[name] ?: return null
        val credentialAttributes = createAccessKeyCredentialAttributes(name)
        val secretKey = PasswordSafe.instance.getPassword(credentialAttributes)
        return secretKey?.let { YCStaticAccessKey(name, accessKeyId, it) }
    }

    fun deleteConnection(name: String) {
        YCConnectionsStateComponent.getInstance().state.connections.remove(name)

        val credentialAttributes = createCredentialAttributes(name)
        // Setting null credentials removes the stored token, so it is dropped together with the
        // config.
        PasswordSafe.instance.set(credentialAttributes, null)
    }

    fun createConnection(project: Project): StoredYCConnection? {
        return createOrEditConnection(project)
    }

    fun editConnection(project: Project, name: String) {
        createOrEditConnection(project, name, isEdit = true)
    }

    fun createStaticAccessKey(project: Project): YCStaticAccessKey? {
        return createOrEditStaticAccessKey(project)
    }

    fun editStaticAccessKey(project: Project, name: String) {
        createOrEditStaticAccessKey(project, name, isEdit = true)
    }

    fun deleteStaticAccessKey(name: String) {
        YCConnectionsStateComponent.getInstance().state.staticAccessKeys.remove(name)

        val credentialAttributes = createAccessKeyCredentialAttributes(name)
        PasswordSafe.instance.set(credentialAttributes, null)
    }

    private fun getCredential(name: String): String? {
        val credentialAttributes = createCredentialAttributes(name)
        return PasswordSafe.instance.getPassword(credentialAttributes)
    }

    private fun saveToken(name: String, token: String) {
        val credentialAttributes = createCredentialAttributes(name)
        PasswordSafe.instance.set(credentialAttributes, Credentials(null, token))
    }

    private fun getToken(name: String): String? {
        return getCredential(name)
    }

    fun loadServiceAccountKey(file: File): YCServiceAccountKey? {
        if (!file.exists()) return null
        // Returns null only when the file does not exist; read and parse errors propagate as
        // exceptions.
        return objectMapper.readValue(file, YCServiceAccountKey::class.java)
    }

    private fun saveConnectionInfo(name: String, info: YCConnectionConfig) {
        YCConnectionsStateComponent.getInstance().state.connections[name] = info
    }

    private fun createCredentialAttributes(key: String): CredentialAttributes {
        // Connections and access keys use different service-name prefixes, so a connection and a
        // static access key with the same name do not overwrite each other's secret.
        return CredentialAttributes(generateServiceName("AmplicodeYCConnections", key))
    }

    private fun createAccessKeyCredentialAttributes(key: String): CredentialAttributes {
        return CredentialAttributes(generateServiceName("AmplicodeYCConnections.AccessKey", key))
    }

    private fun createOrEditConnection(
        project: Project,
        existingConnectionName: String = "",
        isEdit: Boolean = false
    ): StoredYCConnection? {
        // On create the name is empty, so this normally finds nothing and the dialog opens blank;
        // on edit it preloads the stored connection.
        val existingConnection = getConnection(existingConnectionName)

        val dialog = YCConnectionDialog(project, existingConnection, isEdit)
        if (!dialog.showAndGet()) {
            return null
        }

        // Reusing the existing config object keeps fields the dialog does not set, such as
        // cliProfile; the key file path is cleared whenever the type is not SERVICE_ACCOUNT_KEY.
        val config = existingConnection?.config ?: YCConnectionConfig()
        config.type = dialog.type
        config.serviceAccountKeyFile = if (config.type == YCConnectionType.SERVICE_ACCOUNT_KEY) {
            dialog.saFilePath
        } else {
            null
        }
        saveConnectionInfo(dialog.name, config)
        if (config.type == YCConnectionType.TOKEN) {
            saveToken(dialog.name, dialog.token)
        }
        // Re-reading through getConnection builds the returned object from what was stored; a
        // TOKEN connection whose token could not be read back returns null here.
        val connection = getConnection(dialog.name)
        // Only connections that already have a CLI profile are synced, and the sync is launched
        // asynchronously, so this method returns before the CLI has been updated.
        if (connection != null && connection.config.cliProfile != null) {
            coroutineScope.launch {
                storeConnectionToCliProfile(project, connection)
            }
        }
        return connection
    }

    /**
     * Picks a profile name in this order: the stored cliProfile, then the connection name, then,
     * if the CLI already has that name, the name plus a timestamp. For connection "dev" in the
     * third case, the result is "dev-" followed by a 14-digit yyyyMMddHHmmss stamp.
     */
    suspend fun storeConnectionToCliProfile(project: Project, connection: StoredYCConnection): String {
        val config = connection.config
        var profile = config.cliProfile
        if (profile == null) {
            // Any non-null result from the profile lookup is read as "a profile with this name
            // exists".
            val existingProfile = YandexCliExecutorService.getInstance(project).executeBlocking {
                withParameters("config", "profile", "get", connection.name)
            }
            // A CLI profile with this name already exists, so a timestamped name is used instead
            profile = if (existingProfile != null) {
                connection.name + "-" + LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
            } else {
                connection.name
            }
        }
        // If the token or key path is missing, no CLI call is made, but the profile name is still
        // recorded below.
        withProgressText("Updating Yandex Cloud CLI profile") {
            if (config.type == YCConnectionType.TOKEN) {
                val token = getToken(connection.name)
                if (token != null) {
                    YandexCliExecutorService.getInstance(project).executeBlocking {
                        withParameters("config", "set", "token", token, "--profile", profile)
                    }
                }
            } else if (config.type == YCConnectionType.SERVICE_ACCOUNT_KEY) {
                val saFile = config.serviceAccountKeyFile
                if (saFile != null) {
                    YandexCliExecutorService.getInstance(project).executeBlocking {
                        withParameters("config", "set", "service-account-key", saFile, "--profile", profile)
                    }
                }
            }
        }

        // Storing the profile name means later syncs reuse it instead of re-deriving a name or
        // adding another timestamp.
        config.cliProfile = profile
        saveConnectionInfo(connection.name, config)
        return profile
    }

    private fun createOrEditStaticAccessKey(
        project: Project,
        name: String = "",
        isEdit: Boolean = false
    ): YCStaticAccessKey? {
        // As with connections, an empty name on create normally finds nothing, so the dialog
        // starts empty.
        val existingAccessKey = getStaticAccessKey(name)

        val dialog = YCStaticAccessKeyDialog(project, existingAccessKey, isEdit)
        if (!dialog.showAndGet()) {
            return null
        }

        // A key entered by hand uses the dialog values directly. Otherwise a new key is created
        // through the API under a modal progress dialog, using the chosen connection and service
        // account. If either one was not selected, the result is null and nothing is saved.
        val accessKey = if (dialog.useExistingKey) {
            YCStaticAccessKey(dialog.name, dialog.keyId, dialog.secretKey)
        } else {
            val connection = dialog.connection
            val serviceAccountId = dialog.sa?.id
            if (connection != null && serviceAccountId != null) {
                runWithModalProgressBlocking(project, "Creating Static Access Key...") {
                    YCClient.withConnection(connection) {
                        YCClientUtils.createServiceAccountStaticAccessKey(
                            it,
                            serviceAccountId,
                            dialog.name
                        )
                    }
                }
            } else {
                null
            }
        }
        if (accessKey != null) {
            // When an edit changes the name, the old entry's ID and secret are removed first, so
            // the old name does not linger next to the new one.
            if (isEdit && accessKey.name != name) {
                deleteStaticAccessKey(name)
            }
            saveAccessKey(accessKey)
        }
        return accessKey
    }

    private fun saveAccessKey(accessKey: YCStaticAccessKey) {
        // The key ID is stored in plain state, keyed by name, while the secret key goes only into
        // the password safe.
        YCConnectionsStateComponent.getInstance().state.staticAccessKeys[accessKey.name] = accessKey.accessKeyId

        val credentialAttributes = createAccessKeyCredentialAttributes(accessKey.name)
        PasswordSafe.instance.set(credentialAttributes, Credentials(null, accessKey.secretKey))
    }

    companion object {
        fun getInstance(): YCConnectionsManagementService = service<YCConnectionsManagementService>()
    }
}
