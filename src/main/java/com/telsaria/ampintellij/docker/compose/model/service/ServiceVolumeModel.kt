/*
 * Models one compose service volume mount, with Mutable as its editable form, and decides whether
 * the mount fits the short string syntax. An explicit type wins. Without one, the type is inferred
 * from source: text not matching the file-path pattern from Volume counts as a named volume, and
 * anything else counts as a bind. mutable() copies the fields, but a Mutable returns itself.
 */
package com.telsaria.ampintellij.docker.compose.model.service

interface ServiceVolumeModel {
    val type: ServiceVolumeType?
    val source: String?
    val target: String?
    val readOnly: Boolean?
    /* bind */
    val bindPropagation: VolumeBindPropagation?
    val bindCreateHostPath: Boolean?
    val bindSeLinux: String?
    /* volume */
    val volumeNoCopy: Boolean?
    /* tmpfs */
    val tmpfsSize: String?
    val tmpfsMode: String?

    fun isVolume(): Boolean {
        // When type is null the check falls back to inference, and with a null source as well the
        // result is false.
        return type?.equals(ServiceVolumeType.VOLUME) ?: (typeFromSource() == ServiceVolumeType.VOLUME)
    }

    fun isBind(): Boolean {
        return type?.equals(ServiceVolumeType.BIND) ?: (typeFromSource() == ServiceVolumeType.BIND)
    }

    fun typeFromSource(): ServiceVolumeType? {
        // The inner return leaves the function, and a null source yields null.
        return source?.let { return if (isVolumeName(it)) ServiceVolumeType.VOLUME else ServiceVolumeType.BIND }
    }

    fun mutable(): Mutable {
        return Mutable(type, source, target, readOnly, bindPropagation, bindCreateHostPath, bindSeLinux, volumeNoCopy, tmpfsSize, tmpfsMode)
    }

    fun canUseShortSyntax(): Boolean {
        // An explicit type must equal the inferred one, so TMPFS, NPIPE or CLUSTER never qualify.
        // A bind create-host-path of false or a no-copy of true also rule out the short form.
        // Read-only, SELinux and tmpfs fields are not checked here.
        return (type == null || type == typeFromSource())
                && bindPropagation == null
                && bindCreateHostPath != false
                && volumeNoCopy != true
    }

    data class Mutable(
        override var type: ServiceVolumeType? = null,
        override var source: String? = null,
        override var target: String? = null,
        override var readOnly: Boolean? = null,
        /* bind */
        override var bindPropagation: VolumeBindPropagation? = null,
        override var bindCreateHostPath: Boolean? = null,
        override var bindSeLinux: String? = null,
        /* volume */
        override var volumeNoCopy: Boolean? = null,
        /* tmpfs */
        override var tmpfsSize: String? = null,
        override var tmpfsMode: String? = null,
    ): ServiceVolumeModel {
        override fun mutable(): Mutable {
            return this
        }

        override fun isVolume(): Boolean {
            return super.isVolume()
        }

        override fun isBind(): Boolean {
            return super.isBind()
        }

        override fun typeFromSource(): ServiceVolumeType? {
            return super.typeFromSource()
        }

        override fun canUseShortSyntax(): Boolean {
            return super.canUseShortSyntax()
        }
    }

    companion object {
        /**
         * A name is anything the file-path pattern does not match in full.
         */
        fun isVolumeName(text: String) = !FILEPATH_REGEX.matches(text)

        private val FILEPATH_REGEX = Volume.FILEPATH_REGEX
    }
}
