/*
 * Answers Spring questions about a project, file or class for plugin features: Boot version
 * checks, the set of injection annotations, configuration-class lookup, HttpHeaders constants,
 * detection of Spring configuration property files, and web and test detection. The object keeps
 * no state; each call asks project services, the PSI or library lookups. The Boot version
 * functions pass straight through to SpringBootVersionService. The property-file check is layered
 * from cheap to costly: a marker service, module and Boot gating, the injection context, naming
 * rules, and last a property-source search run through slowOrNonBlocking.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.backend.config.SpringConfigurationSearch
import com.telsaria.ampjpb.backend.props.SpringPropertySourceSearch
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.properties.ApplicationPropertiesMarker
import com.telsaria.ampsbb.properties.injection.PropertiesLanguageInjectionContributor
import com.telsaria.ampsbb.service.SpringBootVersionService
import com.intellij.codeInspection.isInheritorOf
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiModifier
import com.intellij.psi.impl.source.resolve.FileContextUtil
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.uast.toUElement

object SpringUtil {

    fun Project.isBoot3(): Boolean {
        return SpringBootVersionService.getInstance(this).isBoot3()
    }

    fun Project.isBoot4(): Boolean {
        return SpringBootVersionService.getInstance(this).isBoot4()
    }

    fun Project.bootVersion(): SpringVersion? {
        return SpringBootVersionService.getInstance(this).bootVersion()
    }

    /** The same checks with the project passed in, e.g. SpringUtil.isBoot3(project). */
    @JvmName("isBoot3Of")
    fun isBoot3(project: Project): Boolean = project.isBoot3()

    @JvmName("isBoot4Of")
    fun isBoot4(project: Project): Boolean = project.isBoot4()

    @JvmName("bootVersionOf")
    fun bootVersion(project: Project): SpringVersion? = project.bootVersion()

    /**
     * The comparison uses SpringVersion ordering, so "3.2.0" gives false, "4.0.0" and "4.1.0" give
     * true, and null gives false.
     */
    fun isBoot4(springBootVersion: SpringVersion?): Boolean {
        return springBootVersion?.let { it >= SpringVersion("4.0.0") } ?: false
    }

    /**
     * Autowired is always in the set, and the EE annotations join it only when they resolve for
     * the project. Being a set, it collapses any duplicate.
     */
    fun getInjectionAnnotationsForProject(project: Project): Set<String> {
        return setOfNotNull("org.springframework.beans.factory.annotation.Autowired", *javaEEAnnotations(project))
    }

    private fun javaEEAnnotations(project: Project): Array<String> {
        val eeClasses: MutableSet<String> = mutableSetOf()
        // Each EE name is added only when its Optional holds a value, so a project without these
        // classes returns an empty array.
        JavaEeClasses.Inject.Inject.getFqnOptional(project, null).ifPresent { eeClasses.add(it) }
        JavaEeClasses.Annotation.Resource.getFqnOptional(project, null).ifPresent { eeClasses.add(it) }
        return eeClasses.toTypedArray()
    }

    /**
     * Walks the configuration classes in project scope and returns the first annotation found with
     * the given name, or null if no class has it.
     */
    fun getConfigurationAnnotation(project: Project, annotationFqn: String): PsiAnnotation? {
        var result: PsiAnnotation? = null
        SpringConfigurationSearch.getInstance(project).walkConfigurationClasses(
            GlobalSearchScope.projectScope(project)
        ) { psiClass: PsiClass ->
            if (result != null) return@walkConfigurationClasses false
            val configurationAnnotation = psiClass.getAnnotation(annotationFqn)
            if (configurationAnnotation != null) {
                result = configurationAnnotation
            }
            true
        }
        return result
    }

    /**
     * Returns an empty list when HttpHeaders is not found among the project's libraries.
     */
    fun getHttpHeaders(project: Project): List<PsiField> {
        return project.findLibraryClass("org.springframework.http.HttpHeaders")
            ?.run { staticFields(this) }
            ?: emptyList<PsiField>()
    }

    /**
     * Keeps only the static fields whose type inherits CharSequence, so instance fields and
     * non-string constants are dropped.
     */
    private fun staticFields(psiClass: PsiClass): List<PsiField> {
        return psiClass.fields
            .filter { it.hasModifierProperty(PsiModifier.STATIC) }
            .filter { it.type.isInheritorOf("java.lang.CharSequence") }
    }

    @Suppress("UnstableApiUsage")
    fun isMarkedAsConfigurationPropertyFile(psiFile: PsiFile): Boolean {
        // The check goes through originalFile, so a PSI copy is judged by the file it came from. A
        // file with no virtual file gives false.
        return psiFile.originalFile.virtualFile
            ?.let { ApplicationPropertiesMarker.getInstance(psiFile.project).isMarked(it) }
            ?: false
    }

    fun isConfigurationPropertyFile(psiFile: PsiFile): Boolean {

        // A marked file with a supported extension passes before the module check, so it counts
        // even outside a Spring Boot module.
        if (isApplicationPropertiesFileExtension(FileUtilRt.getExtension(psiFile.name)) && isMarkedAsConfigurationPropertyFile(psiFile)) {
            return true
        }

        // Every later rule needs a module that is a Spring Boot project; without one the answer is
        // false.
        val module = ModuleUtilCore.findModuleForPsiElement(psiFile) ?: return false
        if (!HProjectUtils.isSpringBootProject(module.project, module)) return false

        // For a properties file that has an injection context, that context alone decides, and its
        // answer is returned whether true or false.
        if (psiFile is PropertiesFile) {
            FileContextUtil.getFileContext(psiFile)?.toUElement()
                ?.let { uElement ->
                    return PropertiesLanguageInjectionContributor.isPropertiesLanguageInjectionPlace(
                        uElement
                    )
                }
        }

        if (!isApplicationPropertiesFileExtension(FileUtilRt.getExtension(psiFile.name))) {
            return false
        }

        // Naming rules: application.yml, application-dev.properties, or any supported file whose
        // directory is named config.
        if ("application" == FileUtilRt.getNameWithoutExtension(psiFile.name) ||
            FileUtilRt.getNameWithoutExtension(psiFile.name)
                .startsWith("application-") || "config" == psiFile.parent?.name
        ) {
            return true
        }

        // Slow path: the file counts only if some declared property-source path resolves to this
        // exact file under its source root.
        return slowOrNonBlocking {
            val propertySourceFilePaths =
                SpringPropertySourceSearch.getInstance(psiFile.project)
                    .findPropertySourceFilePaths(psiFile)
            if (propertySourceFilePaths.isEmpty()) return@slowOrNonBlocking false
            val propertiesVf = psiFile.virtualFile ?: return@slowOrNonBlocking false
            val sourceRootVf =
                psiFile.sourceRoot?.virtualFile
                    ?: return@slowOrNonBlocking false
            propertySourceFilePaths.any { propertyFilePath ->
                val purePath = propertyFilePath
                    .substringAfter("classpath*:")
                    .substringAfter("classpath:")
                    .substringAfter("file:")
                // A cheap file-name comparison skips the VFS lookup for paths that name another
                // file.
                if (purePath.substringAfterLast("/") != psiFile.name) return@any false
                val targetFile = VfsUtil.findRelativeFile(purePath, sourceRootVf)
                // Two files with the same name under different directories do not match, because
                // the resolved virtual files must be equal.
                targetFile == propertiesVf
            }
        }
    }

    fun isApplicationPropertiesFileExtension(fileExtension: String): Boolean {
        // The extension has no dot and the match is case-sensitive, so "YML" or ".yml" is
        // rejected.
        return arrayOf("properties", "yaml", "yml").contains(fileExtension)
    }

    fun isSpringWebMvc(project: Project, module: Module?): Boolean {
        return HProjectUtils.isClassAvailableInLibraries(
            project, module,
            "org.springframework.web.servlet.config.annotation.WebMvcConfigurer"
        )
    }

    fun isSpringWeb(project: Project, module: Module?): Boolean {
        return HProjectUtils.isClassAvailableInLibraries(
            project, module,
            "org.springframework.web.WebApplicationInitializer"
        )
    }

    fun isSpringWeb(project: Project, globalSearchScope: GlobalSearchScope): Boolean {
        return JavaPsiFacade.getInstance(project)
            .findClass("org.springframework.web.WebApplicationInitializer", globalSearchScope) != null
    }

    /**
     * True for a class that has one of the three Boot test annotations, or that names
     * SpringExtension as the "value" of ExtendWith.
     */
    fun isSpringTest(psiClass: PsiClass): Boolean {
        if (with(SpringAnnotationUtil) { psiClass.hasAnyAnnotation(
                "org.springframework.boot.test.context.SpringBootTest",
                "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest",
                "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"
            ) }
        ) return true
        val runWithAnnotation =
            psiClass.getAnnotation("org.junit.jupiter.api.extension.ExtendWith") ?: return false
        val runnerClass =
            StudioAnnotationUtil.getDeclaredReferenceFqnStringValue(runWithAnnotation, "value") ?: return false
        return runnerClass == "org.springframework.test.context.junit.jupiter.SpringExtension"
    }
}
