/*
 * Lists the SSH host key algorithm ids that the Git SSH settings accept.
 */
package com.telsaria.ampsbb.cloud.server.providers.git

enum class HostKeyAlgorithm(val id: String, val isDefault: Boolean = false) {
    SSH_DSS("ssh-dss"),
    SSH_RSA("ssh-rsa", true),
    SSH_ED25519("ssh-ed25519"),
    ECDSA_SHA2_NISTP256("ecdsa-sha2-nistp256"),
    ECDSA_SHA_NISTP384("ecdsa-sha2-nistp384"),
    ECDSA_SHA2_NISTP521("ecdsa-sha2-nistp521");

    companion object {
        /**
         * Only SSH_RSA is flagged; if no entry were flagged, first would throw when the class
         * initializes.
         */
        val DEFAULT = values().first { it.isDefault }
    }
}
