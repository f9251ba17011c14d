/*
 * Holds Spring property key strings as compile-time constants, nested by key prefix for lookup.
 */
package com.telsaria.ampsbb

object SpringProperties {
    object Server {
        const val port = "server.port"
        const val contextPath = "server.contextPath"

        object Servlet {
            const val contextPath = "server.servlet.context-path"
        }
    }

    object Actuator {
        const val basePath = "management.endpoints.web.base-path"
    }
}
