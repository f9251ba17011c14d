/*
 * Builds a Git backend model for a Spring Cloud Config server from a project's property source,
 * returning null when there is no source or no key under the git prefix. readModel fills the
 * shared settings first, then reads either SSH or username/password settings depending on the
 * repository URL, and reads proxy settings last. Each reader overwrites a model field only when
 * its key has a value, so unset keys keep the model's defaults. Boolean keys count as true only
 * when the value is exactly "true".
 */
package com.telsaria.ampsbb.cloud.server.providers.git

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigServerManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class GitCloudConfigReader(val project: Project) {

    fun readModel(
        context: CloudConfigContext
    ): GitCloudConfigModel? {
        val propertySource = context.propertySource ?: return null
        // The enabled flag depends only on whether "git" is among the configurations the manager
        // reports for this context, not on which keys are present.
        val isEnabled = CloudConfigServerManager.getInstance(project).getEnabledConfigurations(context).contains("git")
        // One key starting with the git prefix is enough to build a model; without such a key
        // readModel returns null even when git is enabled.
        val model = if (propertySource.properties.any { it.key.startsWith("spring.cloud.config.server.git") }) {
            val gitModel = GitCloudConfigModel()
            gitModel.isEnabled = isEnabled
            // Must run before the URL check below, because this call is what copies the uri key
            // into repositoryUrl.
            readGitProperties(gitModel, propertySource)

            // SCP-style URLs (git@host:repo) use SSH authentication
            if (gitModel.repositoryUrl.startsWith("git@")) {
                gitModel.requiredAuthentication = false
                readSshProperties(gitModel, propertySource)
            } else {
                // This is the only path where requiredAuthentication can become true, and only
                // when a username or password key has a value.
                readHttpProperties(gitModel, propertySource)
            }

            readProxySettings(gitModel, propertySource)
            gitModel
        } else null
        return model
    }

    /**
     * Only one proxy block is read: when keys exist under both proxy.https. and proxy.http., the
     * https block wins and the http values are ignored. With neither present, the proxy settings
     * are left untouched.
     */
    private fun readProxySettings(
        model: GitCloudConfigModel,
        propertySource: PropertySource
    ) {
        val configPrefix = when {
            propertySource.properties.any { it.key.startsWith("spring.cloud.config.server.git.proxy.https.") } -> "https"
            propertySource.properties.any { it.key.startsWith("spring.cloud.config.server.git.proxy.http.") } -> "http"
            else -> null
        }
        if (configPrefix != null) {
            model.proxySettings.useProxy = true
            model.proxySettings.isHttps = configPrefix == "https"
            propertySource.getPropertyValue("spring.cloud.config.server.git.proxy.$configPrefix.host")?.also {
                model.proxySettings.host = it
            }
            propertySource.getPropertyValue("spring.cloud.config.server.git.proxy.$configPrefix.port")?.also {
                model.proxySettings.port = it
            }
            propertySource.getPropertyValue("spring.cloud.config.server.git.proxy.$configPrefix.non-proxy-hosts")?.also {
                model.proxySettings.nonProxyHosts = it
            }
            propertySource.getPropertyValue("spring.cloud.config.server.git.proxy.$configPrefix.username")?.also {
                model.proxySettings.username = it
            }
            propertySource.getPropertyValue("spring.cloud.config.server.git.proxy.$configPrefix.password")?.also {
                model.proxySettings.password = it
            }
        }
    }

    /**
     * Copies the settings shared by both transports. Values such as refresh-rate and timeout are
     * stored as unparsed strings, and a flag like force-pull set to "yes" or "True" becomes false.
     */
    private fun readGitProperties(model: GitCloudConfigModel, propertySource: PropertySource) {
        propertySource.getPropertyValue("spring.cloud.config.server.git.uri")?.also {
            model.repositoryUrl = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.default-label")?.also {
            model.defaultLabel = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.refresh-rate")?.also {
            model.refreshRate = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.search-paths")?.also {
            model.searchPaths = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.force-pull")?.also {
            model.forcePull = it == "true"
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.try-master-branch")?.also {
            model.tryMasterBranch = it == "true"
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.clone-on-start")?.also {
            model.cloneOnStart = it == "true"
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.clone-submodules")?.also {
            model.cloneSubmodules = it == "true"
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.timeout")?.also {
            model.connectionTimeout = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.skip-ssl-validation")?.also {
            model.skipSslValidation = it == "true"
        }
    }

    private fun readSshProperties(model: GitCloudConfigModel, propertySource: PropertySource) {
        propertySource.getPropertyValue("spring.cloud.config.server.git.passphrase")?.also {
            model.sshAuthentication.passphrase = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.ignore-local-ssh-settings")?.also {
            model.sshAuthentication.ignoreLocalSshSettings = it == "true"
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.strict-host-key-checking")?.also {
            model.sshAuthentication.strictHostKeyChecking = it == "true"
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.known-hosts-file")?.also {
            model.sshAuthentication.knownHostsFile = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.host-key")?.also {
            model.sshAuthentication.hostKey = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.private-key")?.also {
            model.sshAuthentication.privateKey = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.host-key-algorithm")?.also {
            // The value is matched exactly against each algorithm id, so an unknown value such as
            // "rsa" falls back to HostKeyAlgorithm.DEFAULT instead of failing.
            val algorithm = HostKeyAlgorithm.values().firstOrNull { algorithm -> algorithm.id == it } ?: HostKeyAlgorithm.DEFAULT
            model.sshAuthentication.hostKeyAlgorithm = algorithm
        }
    }

    /**
     * Username and password are read independently, so either one alone sets
     * requiredAuthentication and leaves the other credential at its default.
     */
    private fun readHttpProperties(model: GitCloudConfigModel, propertySource: PropertySource) {
        propertySource.getPropertyValue("spring.cloud.config.server.git.username")?.also {
            model.requiredAuthentication = true
            model.loginPasswordAuthentication.username = it
        }
        propertySource.getPropertyValue("spring.cloud.config.server.git.password")?.also {
            model.requiredAuthentication = true
            model.loginPasswordAuthentication.password = it
        }
    }


}
