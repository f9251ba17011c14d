// Stand-in for the IntelliJ Platform's ClientId: who a piece of work is done for. The stand-in host has one
// client, the local one.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
    companion object {
        private val local = ClientId("Host")
        private val current = ThreadLocal<ClientId?>()

        @JvmStatic
        val ownerId: ClientId
            get() = local

        @JvmStatic
        val currentOrNull: ClientId?
            get() = current.get() ?: local

        @JvmStatic
        fun <T> withClientId(clientId: ClientId?, action: () -> T): T {
            val old = current.get()
            current.set(clientId)
            try {
                return action()
            } finally {
                current.set(old)
            }
        }
    }
}
