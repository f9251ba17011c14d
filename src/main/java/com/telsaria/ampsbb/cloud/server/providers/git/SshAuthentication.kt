/*
 * Holds SSH settings for git@ repository URLs; host key checking is strict by default and the
 * algorithm starts at DEFAULT.
 */
package com.telsaria.ampsbb.cloud.server.providers.git

class SshAuthentication(
    var ignoreLocalSshSettings: Boolean = false,
    var passphrase: String = "",
    var strictHostKeyChecking: Boolean = true,
    var knownHostsFile: String = "",

    var hostKey: String = "",
    var hostKeyAlgorithm: HostKeyAlgorithm = HostKeyAlgorithm.DEFAULT,

    var privateKey: String = ""
)
