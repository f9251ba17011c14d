// Stand-in for the IntelliJ Platform's PasswordSafe: secrets kept in memory for the run of the host.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

abstract class PasswordSafe {
    companion object {
        @JvmStatic
        val instance: PasswordSafe = MemoryPasswordSafe()
    }

    abstract fun get(attributes: CredentialAttributes): Credentials?

    abstract fun set(attributes: CredentialAttributes, credentials: Credentials?)

    fun getPassword(attributes: CredentialAttributes): String? = get(attributes)?.getPasswordAsString()

    fun setPassword(attributes: CredentialAttributes, value: String?) {
        set(attributes, value?.let { Credentials(attributes.userName, it) })
    }

    private class MemoryPasswordSafe : PasswordSafe() {
        private val store = ConcurrentHashMap<String, Credentials>()

        override fun get(attributes: CredentialAttributes): Credentials? = store[attributes.serviceName]

        override fun set(attributes: CredentialAttributes, credentials: Credentials?) {
            if (credentials == null) store.remove(attributes.serviceName) else store[attributes.serviceName] = credentials
        }
    }
}
