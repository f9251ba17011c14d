/*
 * Mutable proxy options whose fields all default to off or empty; the port is kept as text.
 */
package com.telsaria.ampsbb.cloud.server.providers

class ProxySettings(
        var useProxy: Boolean = false,
        var isHttps: Boolean = false,
        var host: String = "",
        var port: String = "",
        var nonProxyHosts: String = "",
        var username: String = "",
        var password: String = ""
)
