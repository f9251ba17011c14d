/*
 * Holds the editable settings of a Git-backed config server source as mutable properties, passing
 * only the enabled flag up to CloudConfigServerModel.ConfigModel; numeric settings such as refresh
 * rate and timeout are kept as strings.
 */
package com.telsaria.ampsbb.cloud.server.providers.git

import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.telsaria.ampsbb.cloud.server.providers.ProxySettings

class GitCloudConfigModel(
    isEnabled: Boolean = false,
    var repositoryUrl: String = "",
    var defaultLabel: String = "",
    var requiredAuthentication: Boolean = false,
    var loginPasswordAuthentication: LoginPasswordAuthentication = LoginPasswordAuthentication(),
    var sshAuthentication: SshAuthentication = SshAuthentication(),
    var refreshRate: String = "",
    var searchPaths: String = "",
    var forcePull: Boolean = false,
    var tryMasterBranch: Boolean = false,
    var cloneOnStart: Boolean = false,
    var cloneSubmodules: Boolean = false,
    var connectionTimeout: String = "",
    var skipSslValidation: Boolean = false,
    var proxySettings: ProxySettings = ProxySettings()
) : CloudConfigServerModel.ConfigModel(isEnabled) {

    companion object {
        /**
         * Shared preset with label main, refresh rate 0, search path / and timeout 5, while every
         * other setting keeps the empty or false constructor default.
         */
        val DEFAULT = GitCloudConfigModel(
            defaultLabel = "main",
            refreshRate = "0",
            searchPaths = "/",
            connectionTimeout = "5"
        )
    }
}
