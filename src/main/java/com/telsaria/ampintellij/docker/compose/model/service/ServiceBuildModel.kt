/*
 * Describes a service build section. The Mutable form lets merging code overwrite context and
 * dockerfile and add entries to args.
 */
package com.telsaria.ampintellij.docker.compose.model.service

interface ServiceBuildModel {
    val context: String?
    val dockerfile: String?
    val args: Map<String, String>

    data class Mutable(
        override var context: String? = null,
        override var dockerfile: String? = null,
        override val args: MutableMap<String, String> = mutableMapOf()
    ) : ServiceBuildModel {

        override fun mutable() = this

        override fun isEmpty(): Boolean {
            return super.isEmpty()
        }

        override fun canUseStringSyntax(): Boolean {
            return super.canUseStringSyntax()
        }

    }

    /**
     * args is copied into a new map, so changes to the copy's args leave this model's map alone.
     */
    fun mutable() = Mutable(context, dockerfile, args.toMutableMap())

    fun isEmpty(): Boolean {
        return context == null && dockerfile == null && args.isEmpty()
    }

    /**
     * True when at most context is set, for example context ./app with no dockerfile and no args.
     */
    fun canUseStringSyntax(): Boolean {
        return dockerfile == null && args.isEmpty()
    }

}
