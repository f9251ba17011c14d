package com.telsaria.ampsbb.model.dependency

data class DeclaredDependencyModel(
        override val groupId: String?,
        override val artifactId: String,
        override val version: String?,
        override val scope: DependencyScope
) : DeclaredDependency {

    /**
     * Renders as "scope group:artifact:version", leaving out the group or version when it is null.
     */
    override fun toString() = buildString {
        append(scope.scopeName)
        append(' ')
        if (groupId != null) {
            append(groupId)
            append(':')
        }
        append(artifactId)
        if (version != null) {
            append(':')
            append(version)
        }
    }

    // Equality ignores the version: any equivalent declared dependency matches.
    override fun equals(other: Any?): Boolean {
        // Any DeclaredDependency implementation can compare equal, not only this class.
        if (other !is DeclaredDependency) {
            return false
        }
        return isEquivalent(other)
    }

    // Hashes the artifact id only, as the other DeclaredDependency classes do, so dependencies that
    // compare equal hash alike whatever their version, class or scope instance.
    override fun hashCode(): Int = artifactId.hashCode()

    companion object {

        /**
         * Copies all four fields, keeping the same scope instance.
         */
        fun copyOf(dependency: DeclaredDependency): DeclaredDependencyModel {
            return DeclaredDependencyModel(
                    dependency.groupId, dependency.artifactId, dependency.version, dependency.scope
            )
        }

    }
}
