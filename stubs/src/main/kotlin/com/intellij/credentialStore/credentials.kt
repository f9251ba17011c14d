// Stand-in for the IntelliJ Platform's credential types: where a secret is stored, and the secret.
@file:JvmName("CredentialAttributesKt")

package com.intellij.credentialStore

/** The name of a credential service, from the subsystem that stores it and its key. */
fun generateServiceName(subsystem: String, key: String): String = "IntelliJ Platform $subsystem — $key"

data class CredentialAttributes @JvmOverloads constructor(
    val serviceName: String,
    val userName: String? = null,
)

class Credentials(val userName: String?, val password: OneTimeString?) {
    constructor(user: String?, password: String?) : this(user, password?.let { OneTimeString(it) })

    fun getPasswordAsString(): String? = password?.toString()

    override fun equals(other: Any?): Boolean =
        other is Credentials && userName == other.userName && password?.toString() == other.password?.toString()

    override fun hashCode(): Int = (userName?.hashCode() ?: 0) * 31 + (password?.toString()?.hashCode() ?: 0)
}

class OneTimeString(value: String) {
    private val chars = value.toCharArray()

    fun toCharArray(): CharArray = chars.copyOf()

    override fun toString(): String = String(chars)
}
