/*
 * Gathers requested changes to a Maven module and writes them into its pom. addDependency records
 * candidates as declared dependencies with a Maven scope name. commit resolves the pom model and
 * root tag under read actions. It then applies added properties, plain dependencies and BOM
 * imports in one write, and runs additionalUpdateAction last. getDependencyVersionByProperty gives
 * a property reference, so a dependency version can point at an added property.
 */
package com.telsaria.ampsbb.dependency.maven.model

import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.CandidateDependencyScope
import com.telsaria.ampsbb.model.dependency.DeclaredDependencyModel
import com.telsaria.ampsbb.model.dependency.DependencyScope
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import org.jetbrains.idea.maven.dom.MavenDomUtil

class MavenMutableBuildSystemModule(source: MavenBuildSystemModule) : MutableBuildSystemModule(source) {

    override val source: MavenBuildSystemModule
        get() = super.source as MavenBuildSystemModule

    override fun addDependency(candidateDependency: CandidateDependency) {
        // COMPILE and DEVELOPMENT both map to an empty scope name, so the boolean passed to
        // DependencyScope is the only thing that tells DEVELOPMENT apart: a DEVELOPMENT candidate
        // becomes scope "" with the flag true.
        val mavenScope = when (candidateDependency.scope) {
            CandidateDependencyScope.COMPILE -> ""
            CandidateDependencyScope.RUNTIME -> "runtime"
            CandidateDependencyScope.DEVELOPMENT -> ""
            CandidateDependencyScope.TEST -> "test"
        }

        declaredDependencies.add(
                DeclaredDependencyModel(
                        candidateDependency.groupId,
                        candidateDependency.artifactId,
                        candidateDependency.version,
                        DependencyScope(
                                mavenScope,
                                candidateDependency.scope == CandidateDependencyScope.DEVELOPMENT
                        )
                )
        )
    }

    override fun commit() {
        val mavenProject = source.mavenProject
        // If the pom cannot be resolved, or has no root tag, commit returns without writing
        // anything.
        val pom = runReadAction {
            MavenDomUtil.getMavenDomProjectModel(project, mavenProject.file)
        } ?: return

        val rootTag = runReadAction {
            pom.xmlTag
        } ?: return

        // The pending lists are read into locals once, and the write block below uses these
        // values.
        val addedDependencies = addedDependencies
        val addedProperties = addedProperties
        val addedBoms = addedBoms
        // Properties, dependencies and BOMs are all changed inside this single write, with
        // additionalUpdateAction as the final step.
        write(project) {
            if (addedProperties.isNotEmpty()) {
                val factory = XmlElementFactory.getInstance(project)
                // A missing properties section is created and placed ahead of the first
                // dependencies tag.
                val propertiesTag = rootTag.findFirstSubTag("properties")
                        ?: (rootTag.addBefore(factory.createTagFromText("<properties></properties>"), rootTag.findFirstSubTag("dependencies")) as XmlTag)
                for (buildProperty in addedProperties) {
                    // Each property becomes a tag named by its mavenKey that holds its value; for
                    // example, key kotlin.version with value 2.0.0 gives
                    // <kotlin.version>2.0.0</kotlin.version>.
                    propertiesTag.addSubTag(factory.createTagFromText(
                            "<${buildProperty.mavenKey}>${buildProperty.value}</${buildProperty.mavenKey}>"
                    ), false)
                }
            }

            addedDependencies.forEach {
                val dependency = pom.dependencies.addDependency()
                dependency.groupId.value = it.groupId
                dependency.artifactId.value = it.artifactId
                dependency.version.value = it.version
                // An empty scope name is not written, so the element gets no scope tag and Maven's
                // default scope applies.
                if (it.scope.scopeName.isNotEmpty()) {
                    dependency.scope.value = it.scope.scopeName
                }
                // optional is written only when true; otherwise the tag is left out.
                if (it.scope.optional) {
                    dependency.optional.value = true
                }
            }

            // BOMs go into dependencyManagement as pom imports
            val deps = pom.dependencyManagement.dependencies
            // Each BOM gets scope import and type pom in dependencyManagement, so Maven takes the
            // versions that the BOM manages.
            addedBoms.forEach {
                val dependency = deps.addDependency()
                dependency.groupId.value = it.groupId
                dependency.artifactId.value = it.artifactId
                dependency.version.value = it.version
                dependency.scope.value = "import"
                dependency.type.value = "pom"
            }
            additionalUpdateAction()
        }
    }

    /**
     * For mavenKey kotlin.version this returns ${kotlin.version}; the backslash keeps Kotlin from
     * interpolating the outer dollar sign.
     */
    override fun getDependencyVersionByProperty(buildProperty: BuildProperty) = "\${${buildProperty.mavenKey}}"
}
