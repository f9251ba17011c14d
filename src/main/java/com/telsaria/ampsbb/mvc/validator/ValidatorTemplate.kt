/*
 * Serves as the base for generators that create validator PSI elements from a ValidatorModel,
 * which it delegates to. Subclasses implement create() and use the protected helpers. Each helper
 * is derived lazily from sourceRoot and validatorClassPackage on first use, so model changes made
 * after that are not seen.
 */
package com.telsaria.ampsbb.mvc.validator

import com.telsaria.ampjpb.backend.ed.annotation.attr.FqnDescriptor
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.DirectoryUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

abstract class ValidatorTemplate(private val validatorModel: ValidatorModel
) : ValidatorModel by validatorModel {
    abstract fun create(): List<PsiElement>

    protected val project: Project by lazy { sourceRoot.getProject() }

    private val module: Module? by lazy {
        ModuleUtilCore.findModuleForPsiElement(sourceRoot)
    }

    private val _packageDir by lazy {
        // The lookup uses only validatorClassPackage and runs on the first call to
        // findOrCreatePackageDir; later calls return the same directory.
        DirectoryUtil.findOrCreatePackageDirectoryWriteLockAware(sourceRoot, validatorClassPackage)
    }
    protected fun findOrCreatePackageDir(): PsiDirectory = _packageDir

    /**
     * Resolves the descriptor against this template's project and module; the module may be null.
     */
    protected fun FqnDescriptor.getFqn(): String = this.getFqn(project, module)

    /**
     * Returns the receiver for chaining; shortening is skipped when no TemplateHelper is found.
     */
    protected fun PsiElement.withShortenReferences(): PsiElement = apply {
        TemplateHelper.getInstance(this)?.shortenReferences(this)
    }

}
