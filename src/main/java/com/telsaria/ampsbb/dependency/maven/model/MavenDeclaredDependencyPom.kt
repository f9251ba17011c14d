/*
 * Turns a dependency element read from a pom into a DeclaredDependency, taking each field's
 * resolved value first and its raw text second.
 */
package com.telsaria.ampsbb.dependency.maven.model

import com.telsaria.ampsbb.model.dependency.DeclaredDependency
import com.telsaria.ampsbb.model.dependency.DependencyScope
import org.jetbrains.idea.maven.dom.model.MavenDomDependency

class MavenDeclaredDependencyPom(val domDependency: MavenDomDependency) : DeclaredDependency {
    override val groupId = domDependency.groupId.value ?: domDependency.groupId.stringValue
    /**
     * Only artifactId and scope fall back to an empty string; groupId and version stay null when
     * neither form is present.
     */
    override val artifactId = domDependency.artifactId.value ?: domDependency.artifactId.stringValue ?: ""
    override val version = domDependency.version.value ?: domDependency.version.stringValue
    override val scope = DependencyScope(domDependency.scope.value ?: domDependency.scope.stringValue ?: "")

}
