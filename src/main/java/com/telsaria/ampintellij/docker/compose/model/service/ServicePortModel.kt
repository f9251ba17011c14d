/*
 * Models one compose service port as a read-only view of nullable fields, with the Mutable data
 * class as its editable form. mutable() copies the fields into a new Mutable, but a Mutable
 * returns itself, so edits reach the caller's object only when it already was a Mutable.
 */
package com.telsaria.ampintellij.docker.compose.model.service

interface ServicePortModel {
    val target: Int?
    val published: PortValue?
    val protocol: String?
    val hostIp: String?

    fun mutable(): Mutable {
        // The PortValue reference is passed along as is, so both objects share it.
        return Mutable(target, published, protocol, hostIp)
    }

    fun canUseShortSyntax(): Boolean {
        return true
    }

    companion object {
        const val TCP = "tcp"
        const val UDP = "udp"
    }

    data class Mutable(
        override var target: Int? = null,
        override var published: PortValue? = null,
        override var protocol: String? = null,
        override var hostIp: String? = null
    ) : ServicePortModel {
        /**
         * Protocol and host IP stay null.
         */
        constructor(target: Int, published: PortValue?): this(target, published, null, null)
        /**
         * For example, (8080, 80) gives published PortValue(80), and a null published stays null.
         */
        constructor(target: Int, published: Int?): this(target, published?.let { PortValue(it) })
        /**
         * Key becomes target and value becomes published, so 80 to 8080 gives target 80.
         */
        constructor(pair: Map.Entry<Int, Int?>): this(pair.key, pair.value)

        override fun mutable(): Mutable {
            return this
        }

        override fun canUseShortSyntax(): Boolean {
            return super.canUseShortSyntax()
        }
    }
}
