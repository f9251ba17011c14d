/*
 * Holds one module's image build settings (name, push flag, registry, JVM options, vendor and
 * version), each with a default so a bare instance is usable when nothing is saved.
 */
package com.telsaria.ampsbb.docker.buildpacks

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampsbb.docker.RegistryModel

data class DockerSpringModel(
        var imageName: String = "",
        var pushImage: Boolean = false,
        var registry: RegistryModel = RegistryModel(),
        var jvmOptions: String = "",
        var targetJVM: JVM = JVM.LIBERICA,
        var jvmVersion: JvmVersion = JvmVersion.JAVA_11
) : PgKeepClassMembers {
    enum class JVM {
        LIBERICA,
        OPEN_JDK,
        ORACLE
    }

    enum class JvmVersion(
            val version: String
    ) {
        JAVA_8("8"),
        JAVA_11("11"),
        JAVA_16("16"),
        JAVA_17("17");

        /**
         * Every constant returns an array holding only JAVA_17.
         */
        val oracleVersion
            get() = when (this) {
                else -> arrayOf(JAVA_17)
            }

        /**
         * Returns the bare number, so JAVA_11 shows as "11".
         */
        override fun toString(): String {
            return version
        }
    }
}
