/*
 * Reads and sets a boolean attribute on the method-security annotations of a module's
 * configuration classes, as a project-level IDE service. Reading uses a cached value for each
 * module and attribute, which is recomputed after any PSI change. Writing reuses an existing
 * annotation or adds one to a chosen class, sets the attribute to true and saves the file. Both
 * paths find annotations through MethodSecurityAnnotationHelper, so a module with no helper reads
 * as false and is left unchanged.
 */
package com.telsaria.ampsbb.security

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.getDeclaredBooleanValue
import com.telsaria.ampsbb.service.annotation.addAnnotation as addAnnotationToElement
import com.telsaria.ampsbb.service.annotation.setAnnotationValue
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

@Service(Service.Level.PROJECT)
class MethodSecurityManager(private val project: Project) {
    private val beanSearch = BeanSearch.getInstance(project)
    private val psiElementFactory = PsiElementFactory.getInstance(project)
    private val javaCodeStyleManager = JavaCodeStyleManager.getInstance(project)

    /**
     * This does nothing if any annotation already declares the attribute true, if the module has
     * no helper, or if no class can take a new annotation.
     */
    fun setMethodSecurityValue(module: Module, attributeName: String) {
        val helper = MethodSecurityAnnotationHelper.forModule(module) ?: return
        val enableSecurityMethodConfigurations = helper.findAnnotatedConfigurations(module)
        val allEnableAnnotations = enableSecurityMethodConfigurations.values.flatten()
        // A null or false value counts as not enabled, so only an explicit true skips the edit.
        val alreadyEnabled = allEnableAnnotations.any {
            it.getDeclaredBooleanValue(attributeName) == true
        }
        if (alreadyEnabled) {
            return
        }

        // The first existing annotation wins. Only when there is none does the code pick a
        // candidate class and add the helper's annotation to it. If adding fails, the method
        // returns without changes.
        val annotation = allEnableAnnotations.firstOrNull()
            ?: findAnnotationCandidate(module)?.let { addAnnotation(it, helper.getAnnotation(it)) }
            ?: return

        annotation.setAnnotationValue(attributeName, "true")

        // Saving writes the edited annotation to disk at once. A file with no loaded document is
        // not saved.
        val documentManager = FileDocumentManager.getInstance()
        val document = documentManager.getDocument(annotation.containingFile.virtualFile)
        if (document != null) {
            documentManager.saveDocument(document)
        }
    }

    fun getMethodSecurityValue(module: Module, attributeName: String): Boolean {
        // The key joins the module name and the attribute. For example, module "app" and attribute
        // "prePostEnabled" give "app.globalSecurityEnabled.prePostEnabled", so each pair has its
        // own cached result.
        val key = CacheKeyStore.getInstance(project).getKey<CachedValue<Boolean>>(module.name + ".globalSecurityEnabled." + attributeName)
        return CachedValuesManager.getManager(project).getCachedValue(module, key, createValueProvider(module, attributeName), false)
    }

    /**
     * This runs the same check as setMethodSecurityValue but changes nothing. The result depends
     * on the global PSI modification count, so any PSI edit invalidates it.
     */
    private fun createValueProvider(module: Module, attributeName: String) = CachedValueProvider {
        val helper = MethodSecurityAnnotationHelper.forModule(module)
        val alreadyEnabled = helper?.findAnnotatedConfigurations(module)
            ?.values?.flatten()
            ?.any { it.getDeclaredBooleanValue(attributeName) == true } ?: false

        CachedValueProvider.Result.create(alreadyEnabled, PsiModificationTracker.MODIFICATION_COUNT)
    }

    /**
     * After adding the annotation, this shortens fully qualified names in it when a TemplateHelper
     * exists for the element. It returns null when adding fails.
     */
    private fun addAnnotation(modifierListOwner: PsiModifierListOwner, targetAnn: String): PsiAnnotation? {
        return modifierListOwner.addAnnotationToElement(targetAnn)?.also {
            TemplateHelper.getInstance(modifierListOwner)?.shortenReferences(it)
        }
    }

    /**
     * Candidates are tried in order: a configuration class with EnableWebSecurity, then the first
     * Spring Boot application class, then any configuration class. All searches are limited to the
     * module's own scope.
     */
    private fun findAnnotationCandidate(module: Module): PsiClass? {
        val configurations = beanSearch.queryConfigurations(module.moduleScope)
        val enableWebSecurityClass = lazy { configurations.find { it.hasAnnotation("org.springframework.security.config.annotation.web.configuration.EnableWebSecurity") } }
        return enableWebSecurityClass.value
            ?: beanSearch.querySpringBootApplications(module.moduleScope).firstOrNull()
            ?: configurations.firstOrNull()
    }
}
