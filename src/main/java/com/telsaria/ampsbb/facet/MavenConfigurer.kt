/*
 * Edits a Maven pom.xml through the IntelliJ PSI and Maven DOM as a small Kotlin builder
 * vocabulary for subclasses. A call starts at pom on a MutableBuildSystemModule, which resolves
 * the DOM model and runs the block inside project.write. Inside that block, nested helpers such as
 * build, plugins, plugin, executions and configuration find an existing child tag or append a new
 * one, then run the inner lambda on it. Leaf helpers add dependency, exclude, path, plugin or
 * argument tags only when no match exists, so repeated runs do not duplicate entries. New tags are
 * parsed from text by the shared XmlElementFactory.
 */
package com.telsaria.ampsbb.facet

import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.dependency.maven.model.MavenBuildSystemModule
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.openapi.project.Project
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import org.jetbrains.idea.maven.dom.MavenDomUtil
import org.jetbrains.idea.maven.dom.model.MavenDomPlugin
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel

open class MavenConfigurer(project: Project) {

    /**
     * The factory is fetched on first use rather than at construction, and every tag this class
     * creates comes from it.
     */
    protected val xmlElementFactory: XmlElementFactory by lazy { XmlElementFactory.getInstance(project) }

    protected fun MutableBuildSystemModule.pom(init: MavenDomProjectModel.() -> Unit) {
        // The cast requires the module's source to be a MavenBuildSystemModule; any other source
        // throws ClassCastException before anything is written.
        val mavenProject = (source as MavenBuildSystemModule).mavenProject
        val mavenDomProjectModel = MavenDomUtil.getMavenDomProjectModel(project, mavenProject.file)
        // When no DOM model exists for the pom file, the block is skipped without error.
        if (mavenDomProjectModel != null) {
            // All edits made by init happen inside this write action, so the tag helpers below are
            // meant to be called from within a pom block.
            project.write { mavenDomProjectModel.init() }
        }
    }

    protected fun MavenDomProjectModel.build(init: XmlTag.() -> Unit) {
        val tag = build.ensureTagExists()
        tag.init()
    }

    // build
    protected fun XmlTag.plugins(init: XmlTag.() -> Unit) {
        getOrCreateTag("plugins").init()
    }

    /**
     * Plugins are matched on groupId and artifactId only. A new plugin gets coordinates with a
     * version, and addSubTag with false appends it after existing plugins.
     */
    protected fun XmlTag.plugin(dependency: CandidateDependency, init: XmlTag.() -> Unit) {
        val pluginTag = findSubTags("plugin").find { it.sameArtifactCoordinates(dependency) }
        val pluginToProcess = if (pluginTag == null) {
            addSubTag(xmlElementFactory.createTagFromText("<plugin/>"), false).also {
                it.addArtifactCoordinates(dependency)
            }
        } else {
            pluginTag
        }
        pluginToProcess.init()
    }

    /**
     * Unlike plugin, this never creates a tag: init runs only when a matching plugin is already
     * present.
     */
    protected fun XmlTag.findPlugin(dependency: CandidateDependency, init: XmlTag.() -> Unit) {
        findSubTags("plugin").find { it.sameArtifactCoordinates(dependency) }?.init()
    }

    protected fun XmlTag.executions(init: XmlTag.() -> Unit) {
        getOrCreateTag("executions").init()
    }

    protected fun XmlTag.dependencies(init: XmlTag.() -> Unit) {
        getOrCreateTag("dependencies").init()
    }

    // plugin
    protected fun MavenDomPlugin.configuration(init: XmlTag.() -> Unit) {
        configuration.ensureTagExists().init()
    }

    // dependency
    protected fun XmlTag.excludes(init: XmlTag.() -> Unit) {
        getOrCreateTag("excludes").init()
    }

    // maven-compiler-plugin
    protected fun XmlTag.configuration(init: XmlTag.() -> Unit) {
        getOrCreateTag("configuration").init()
    }

    protected fun XmlTag.annotationProcessorPaths(init: XmlTag.() -> Unit) {
        getOrCreateTag("annotationProcessorPaths").init()
    }

    // maven-kotlin-plugin
    protected fun XmlTag.compilerPlugins(init: XmlTag.() -> Unit) {
        getOrCreateTag("compilerPlugins").init()
    }
    protected fun XmlTag.args(init: XmlTag.() -> Unit) {
        getOrCreateTag("args").init()
    }

    // dependencies
    protected fun XmlTag.addExcludeIfNotExists(dependency: CandidateDependency) {
        val excludeExists = findSubTags("exclude").any { it.sameArtifactCoordinates(dependency) }
        if (!excludeExists) {
            // Excludes are inserted as the first child and carry no version, even when the
            // dependency has one.
            addSubTag(xmlElementFactory.createTagFromText("<exclude/>"), true).also {
                it.addArtifactCoordinates(dependency, false)
            }
        }
    }

    /**
     * Executions are matched by id text alone. On an empty parent, getOrAddExecution("compile",
     * "compile", "compile") builds an execution holding id, phase and goals tags. For an existing
     * execution, phase and goal are ignored and only configure runs.
     */
    protected fun XmlTag.getOrAddExecution(id: String, phase: String? = null, goal: String? = null, configure: XmlTag.() -> Unit = {}) {
        val execution = findSubTags("execution").find { it.findFirstSubTag("id")?.value?.text == id }
        if (execution == null) {
            val executionTag = addSubTag(xmlElementFactory.createTagFromText("<execution/>"), false)
            executionTag.addSubTag(xmlElementFactory.createTagFromText("<id>$id</id>"), false)
            if (phase != null) {
                executionTag.addSubTag(xmlElementFactory.createTagFromText("<phase>$phase</phase>"), false)
            }
            if (goal != null) {
                executionTag.addSubTag(xmlElementFactory.createTagFromText("<goals>\n" +
                        "<goal>$goal</goal>\n" +
                        "</goals>"), false)
            }

            executionTag.configure()
        } else {
            execution.configure()
        }
    }

    protected fun XmlTag.addAnnotationProcessorPathIfNotExists(dependency: CandidateDependency) {
        val pathExists = findSubTags("annotationProcessorPath").any { it.sameArtifactCoordinates(dependency) }
        if (!pathExists) {
            addSubTag(xmlElementFactory.createTagFromText("<annotationProcessorPath/>"), false).also {
                it.addArtifactCoordinates(dependency)
            }
        }
    }

    /**
     * Only the presence of sourceDirs is checked, so an existing sourceDirs tag keeps its entries
     * unchanged even if the two default directories are missing.
     */
    protected fun XmlTag.addSourceDirsIfNotExists() {
        val sourceDirsTag = findFirstSubTag("sourceDirs")
        if (sourceDirsTag == null) {
            addSubTag(xmlElementFactory.createTagFromText("<sourceDirs/>"), false).also {
                it.addSubTag(xmlElementFactory.createTagFromText("<sourceDir>src/main/kotlin</sourceDir>"), false)
                it.addSubTag(xmlElementFactory.createTagFromText("<sourceDir>src/main/java</sourceDir>"), false)
            }
        }
    }

    /**
     * Compiler plugins are matched by text value, so "spring" adds a plugin tag containing spring
     * unless one with exactly that text already exists.
     */
    protected fun XmlTag.addCompilerPluginIfNotExists(name: String) {
        getOrCreateTag("plugin", name)
    }

    protected fun XmlTag.addArgIfNotExists(arg: String) {
        getOrCreateTag("arg", arg)
    }

    /**
     * Returns the first child with this name; if there is none, it returns the newly appended
     * empty tag so the caller can keep nesting.
     */
    protected fun XmlTag.getOrCreateTag(name: String): XmlTag {
        var tag = findFirstSubTag(name)
        if (tag == null) {
            tag = addSubTag(xmlElementFactory.createTagFromText("<$name/>"), false)
        }
        return tag
    }

    /**
     * Matching needs both the tag name and the exact text value. A differing value, even with the
     * same name, appends a second tag.
     */
    protected fun XmlTag.getOrCreateTag(name: String, tagValue: String): XmlTag {
        return findSubTags(name).find { it.value.text == tagValue }
                ?: addSubTag(xmlElementFactory.createTagFromText("<$name>$tagValue</$name>"), false)
    }

    protected fun XmlTag.addDependencyIfNotExists(dependency: CandidateDependency) {
        if (!dependencyExists(dependency)) {
            addSubTag(xmlElementFactory.createTagFromText("<dependency/>"), false).also {
                it.addArtifactCoordinates(dependency)
            }
        }
    }

    protected fun XmlTag.dependencyExists(dependency: CandidateDependency): Boolean {
        return findSubTags("dependency").any { it.sameArtifactCoordinates(dependency) }
    }

    /**
     * addFirst chooses whether the new path goes before or after the existing children.
     */
    protected fun XmlTag.addPathTagIfNotExists(dependency: CandidateDependency, addFirst: Boolean) {
        val pathExists = findSubTags("path").any { it.sameArtifactCoordinates(dependency) }
        if (!pathExists) {
            addSubTag(xmlElementFactory.createTagFromText("<path/>"), addFirst).also {
                it.addArtifactCoordinates(dependency)
            }
        }
    }

    /**
     * The version tag is written only when addVersion is true and the version is neither null nor
     * blank.
     */
    private fun XmlTag.addArtifactCoordinates(dependency: CandidateDependency, addVersion: Boolean = true) {
        addSubTag(xmlElementFactory.createTagFromText("<groupId>${dependency.groupId}</groupId>"), false)
        addSubTag(xmlElementFactory.createTagFromText("<artifactId>${dependency.artifactId}</artifactId>"), false)
        if (addVersion && !dependency.version.isNullOrBlank()) {
            addSubTag(xmlElementFactory.createTagFromText("<version>${dependency.version}</version>"), false)
        }
    }

    /**
     * Versions are not compared, so two entries differing only in version count as the same
     * artifact.
     */
    private fun XmlTag.sameArtifactCoordinates(dependency: CandidateDependency): Boolean {
        val groupId = findFirstSubTag("groupId")?.value?.text
        if (groupId == dependency.groupId) {
            val artifactId = findFirstSubTag("artifactId")?.value?.text
            if (artifactId == dependency.artifactId) {
                return true
            }
        }
        return false
    }
}
