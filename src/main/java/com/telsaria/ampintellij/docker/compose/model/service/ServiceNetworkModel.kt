/*
 * Models a service's attachment to one network. canUseShortSyntax is true only when nothing but
 * the name carries information. mutable() copies both lists into a Mutable, and a Mutable returns
 * itself.
 */
package com.telsaria.ampintellij.docker.compose.model.service

interface ServiceNetworkModel {
    val name: String?
    val aliases: List<String>
    /**
     * For canUseShortSyntax, null and 0 both count as no priority.
     */
    val priority: Int?
    val ipv4Address: String?
    val ipv6Address: String?
    val linkLocalIps: List<String>
    val macAddress: String?

    fun canUseShortSyntax() = aliases.isEmpty() && priority ?: 0 == 0 && ipv4Address.isNullOrBlank() &&
            ipv6Address.isNullOrBlank() && linkLocalIps.isEmpty() && macAddress.isNullOrBlank()

    /**
     * Aliases and linkLocalIps are copied into new lists, so edits to the copy leave the source
     * unchanged.
     */
    fun mutable(): Mutable =
            Mutable(name, aliases.toMutableList(), priority, ipv4Address, ipv6Address, linkLocalIps.toMutableList(), macAddress)

    data class Mutable(
            override var name: String?,
            override var aliases: MutableList<String> = mutableListOf(),
            override var priority: Int? = null,
            override var ipv4Address: String? = null,
            override var ipv6Address: String? = null,
            override var linkLocalIps: MutableList<String> = mutableListOf(),
            override var macAddress: String? = null,
    ) : ServiceNetworkModel {
        override fun mutable(): Mutable = this
    }
}
