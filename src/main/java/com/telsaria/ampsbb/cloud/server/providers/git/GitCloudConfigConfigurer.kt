/*
 * Writes a Git-backed cloud config model into a property source as
 * spring.cloud.config.server.git.* keys. writeModel sets the order: common repository settings
 * first, then SSH or login/password authentication depending on the repository URL, then proxy
 * settings. The model and property source come from the CloudConfigConfigurer base class.
 * GitCloudConfigModel.DEFAULT supplies the defaultValue that boolean and enum-valued keys pass
 * with the current value.
 */
package com.telsaria.ampsbb.cloud.server.providers.git

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurer
import com.telsaria.ampsbb.facet.SpringModuleConfigurer

class GitCloudConfigConfigurer(provider: GitCloudConfigProvider,
                               context: CloudConfigContext,
                               model: GitCloudConfigModel,
                               parent: SpringModuleConfigurer? = null
) : CloudConfigConfigurer<GitCloudConfigModel>(provider, context, model, parent) {

    override fun writeModel() {
        // Without a property source there is nowhere to write, so the whole model is skipped.
        val propertySource: PropertySource = propertySource ?: return

        val default = GitCloudConfigModel.DEFAULT

        writeGitProperties(propertySource, default)

        // SSH-style repository URLs use key-based authentication, everything else login/password
        if (model.repositoryUrl.startsWith("git@")) {
            writeSshProperties(propertySource, default)
        } else {
            writeHttpProperties(propertySource, default)
        }

        writeProxySettings(propertySource)
    }

    private fun writeProxySettings(propertySource: PropertySource) {
        val proxySettings = model.proxySettings
        // With the proxy switched off, no proxy key is written or touched, so keys from an earlier
        // save stay as they are.
        if (!proxySettings.useProxy) {
            return
        }
        // Only one prefix group is written per save. With isHttps true the host goes to
        // spring.cloud.config.server.git.proxy.https.host; otherwise it goes to the
        // proxy.http.host key.
        val prefix = if (proxySettings.isHttps) "https" else "http"

        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.proxy.$prefix.host", proxySettings.host)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.proxy.$prefix.port", proxySettings.port)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.proxy.$prefix.non-proxy-hosts", proxySettings.nonProxyHosts)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.proxy.$prefix.username", proxySettings.username)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.proxy.$prefix.password", proxySettings.password)

    }

    private fun writeHttpProperties(propertySource: PropertySource, default: GitCloudConfigModel) {
        // Credentials are written only when authentication is required. Otherwise the existing
        // username and password keys are left untouched.
        if (model.requiredAuthentication) {
            propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.username", model.loginPasswordAuthentication.username)
            propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.password", model.loginPasswordAuthentication.password)
        }
    }

    private fun writeSshProperties(propertySource: PropertySource, default: GitCloudConfigModel) {
        val sshAuthentication = model.sshAuthentication
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.passphrase", sshAuthentication.passphrase)
        // Booleans are converted with toString, so the property receives "true" or "false". The
        // matching DEFAULT value is passed as defaultValue in the same form.
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.ignore-local-ssh-settings", sshAuthentication.ignoreLocalSshSettings.toString(), defaultValue = default.sshAuthentication.ignoreLocalSshSettings.toString())
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.strict-host-key-checking", sshAuthentication.strictHostKeyChecking.toString(), defaultValue = default.sshAuthentication.strictHostKeyChecking.toString())
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.known-hosts-file", sshAuthentication.knownHostsFile)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.host-key", sshAuthentication.hostKey)

        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.private-key", sshAuthentication.privateKey)
        // The algorithm is stored by its id, and its defaultValue is the id of the DEFAULT model's
        // algorithm.
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.host-key-algorithm", sshAuthentication.hostKeyAlgorithm.id, defaultValue = default.sshAuthentication.hostKeyAlgorithm.id)
    }

    private fun writeGitProperties(propertySource: PropertySource, default: GitCloudConfigModel) {
        // Text fields such as uri, default-label and refresh-rate are passed as they are, with no
        // defaultValue.
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.uri", model.repositoryUrl)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.default-label", model.defaultLabel)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.refresh-rate", model.refreshRate)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.search-paths", model.searchPaths)

        // Each flag below pairs the model's value with DEFAULT's value for the same field, both as
        // strings.
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.force-pull", model.forcePull.toString(), defaultValue = default.forcePull.toString())
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.try-master-branch", model.tryMasterBranch.toString(), defaultValue = default.tryMasterBranch.toString())
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.clone-on-start", model.cloneOnStart.toString(), defaultValue = default.cloneOnStart.toString())

        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.clone-submodules", model.cloneSubmodules.toString(), defaultValue = default.cloneSubmodules.toString())

        // The connection timeout is passed as model text under the timeout key, while
        // skip-ssl-validation follows the flag pattern.
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.timeout", model.connectionTimeout)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.git.skip-ssl-validation", model.skipSslValidation.toString(), defaultValue = default.skipSslValidation.toString())
    }
}
