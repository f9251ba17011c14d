/*
 * Models a Docker Compose service volume entry in short or long syntax as mutable data classes.
 * Each class's normalized() returns a copy with empty or default-valued fields set to null. It
 * does this through private helpers that read and overwrite a property reference on the copy.
 * Companion constants hold the Compose keys and type keywords.
 */
package com.telsaria.ampintellij.docker.compose.model.service

import kotlin.reflect.KMutableProperty0

sealed interface Volume {

    val source: String?
    val target: String?
    val readOnly: Boolean?

    fun normalized(): Volume

    sealed interface ShortSyntax : Volume {

        data class Mutable(
            override var source: String? = null,
            override var target: String? = null,
            override var readOnly: Boolean? = null,
        ) : ShortSyntax {

            override fun normalized(): Mutable {
                // Works on a copy so the receiver is unchanged; a source of "  " becomes null only
                // in the returned value.
                val normalized = copy()
                normalized::source.nullizeIfBlank()
                normalized::target.nullizeIfBlank()
                normalized::readOnly.nullizeIfFalse()
                return normalized
            }
        }
    }

    sealed interface LongSyntax : Volume {
        val type: String
        val volumeNoCopy: Boolean?
        val bindPropagation: String?
        val tmpfsSize: String?

        data class Mutable(
            override var type: String,
            override var source: String? = null,
            override var target: String? = null,
            override var readOnly: Boolean? = null,
            override var volumeNoCopy: Boolean? = null,
            override var bindPropagation: String? = null,
            override var tmpfsSize: String? = null,
        ) : LongSyntax {

            override fun normalized(): Mutable {
                val normalized = copy()
                normalized::source.nullizeIfBlank()
                normalized::target.nullizeIfBlank()
                normalized::readOnly.nullizeIfFalse()
                normalized::volumeNoCopy.nullizeIfFalse()
                // Propagation is cleared when blank or equal to the default keyword of
                // BindPropagation, so an explicit default and an omitted one normalize to equal
                // objects.
                normalized::bindPropagation.nullizeIf { it.isNullOrBlank() || it == BindPropagation.DEFAULT.keyword }
                normalized::tmpfsSize.nullizeIfBlank()
                return normalized
            }
        }
    }

    companion object {
        const val VOLUME = "volume"
        const val BIND = "bind"
        const val TMPFS = "tmpfs"
        const val NPIPE = "npipe"
        const val TYPE = "type"
        const val SOURCE = "source"
        const val TARGET = "target"
        const val READ_ONLY = "read_only"
        const val NOCOPY = "nocopy"
        const val PROPAGATION = "propagation"
        const val SIZE = "size"

        val TYPE_VALUES = setOf(VOLUME, BIND, TMPFS, NPIPE)
        val OPTIONS_KEYS = setOf(VOLUME, BIND, TMPFS)

        /**
         * Requires a drive letter with colon, or a slash, then path characters; since matches()
         * checks the whole text, "./data" and "C:\x" count as paths while "dbdata" does not.
         */
        val FILEPATH_REGEX = "(^|[\\W])(?<file>(?:\\p{Alpha}\\:|/)[0-9 a-z_A-Z\\-\\\\./]+)".toRegex()

        // Anything that doesn't look like a file path is treated as a named volume.
        fun isVolumeName(text: String): Boolean =
            !FILEPATH_REGEX.matches(text)
    }
}

private fun KMutableProperty0<Boolean?>.nullizeIfFalse() = nullizeIf { it == false }

private fun KMutableProperty0<String?>.nullizeIfBlank() = nullizeIf { it.isNullOrBlank() }

/**
 * Reads the property once and writes null only when the condition holds.
 */
private fun <T> KMutableProperty0<T?>.nullizeIf(condition: (T?) -> Boolean) {
    if (condition(get())) set(null)
}

/**
 * Long syntax counts only when type is exactly "volume"; short syntax needs a non-null source that
 * is not a path, so a missing source gives false.
 */
fun Volume.isDockerVolumeDeclaration(): Boolean = when (this) {
    is Volume.LongSyntax -> type == "volume"
    is Volume.ShortSyntax -> source?.let { Volume.isVolumeName(it) } ?: false
    else -> false
}
