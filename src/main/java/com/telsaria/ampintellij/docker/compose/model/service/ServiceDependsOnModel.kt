/*
 * Describes one service dependency entry and whether it can be written in short form.
 */
package com.telsaria.ampintellij.docker.compose.model.service

interface ServiceDependsOnModel {
    val name: String?
    val restart: Boolean?
    val condition: DependsOnCondition?
    val required: Boolean?

    data class Mutable(
        override val name: String?,
        override var restart: Boolean? = null,
        override var condition: DependsOnCondition? = null,
        override var required: Boolean? = null,
    ) : ServiceDependsOnModel {
        // Returns itself, so edits go to this instance rather than a copy.
        override fun mutable(): Mutable {
            return this
        }

        override fun canUseShortSyntax(): Boolean {
            return super.canUseShortSyntax()
        }
    }

    /**
     * Short form fits only default settings: no restart, condition null or STARTED, and required
     * null or true.
     */
    fun canUseShortSyntax() =
        restart == null && (condition == null || condition == DependsOnCondition.STARTED) && required != false

    fun mutable() = Mutable(name, restart, condition, required)
}
