/*
 * Finds or creates a MongoDB configuration class and adds a URI field and a client method to it.
 * createMongoConfiguration gets the target class from the model's ClassInfo: an existing class is
 * used as is, while a new one is first looked up by qualified name in its module and only created
 * through ConfigurationCreator if it is absent. The field and method come from the two abstract
 * factories that each language-specific subclass supplies, and instances are obtained through the
 * companion Provider. If a needed piece cannot be found or created, the method returns null.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.service.ConfigurationCreator
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.endOffset

abstract class MongoConfigurationService(val project: Project) : HLanguageService {

    companion object : HLanguageService.Provider<MongoConfigurationService>(MongoConfigurationService::class.java)

    /**
     * Returns the class that received the new members, or null if any step of resolving it fails.
     */
    fun createMongoConfiguration(model: MongoConfigurationModel): PsiClass? {
        val classInfo = model.configurationClass ?: return null
        val psiDirectory = classInfo.psiDirectory ?: return null
        val module = psiDirectory.module ?: return null
        /**
         * The source root is only used when a new class must be created, but it is resolved for
         * existing classes too, so a directory outside any source root also ends with null.
         */
        val sourceRoot = classInfo.psiDirectory?.let { it.sourceRoot } ?: return null

        val psiClass = when (classInfo) {
            is ExistingClassInfo -> {
                classInfo.psiClass ?: return null
            }
            is NewClassInfo -> {
                // For example, package com.acme with class name MongoConfig gives
                // com.acme.MongoConfig, which is looked up before anything is created so that an
                // existing class of that name is reused.
                val mongoClassName = getNewMongoClassFqn(classInfo)
                val language = classInfo.sourceLanguage.language
                JavaPsiFacade.getInstance(project).findClass(mongoClassName, module.moduleScope)
                    ?: ConfigurationCreator.getInstance(project, language!!)
                        ?.createConfigurationClass(sourceRoot, mongoClassName)
            }
            else -> null
        } ?: return null

        val templateHelper = TemplateHelper.getInstance(psiClass) ?: return null
        val uriField = createMongoUriField(psiClass)
        val clientMethod = createMongoClientMethod(psiClass)
        /**
         * Both insertions use endOffset - 1, just inside the closing brace, and the offset is read
         * again after the field is added, so the method lands after the field.
         */
        templateHelper.addElementToClass(psiClass, uriField, psiClass.endOffset - 1)
        templateHelper.addElementToClass(psiClass, clientMethod, psiClass.endOffset - 1)
        /**
         * Shortening runs after both insertions so that fully qualified references in the
         * generated members are reduced across the whole class.
         */
        templateHelper.shortenReferences(psiClass)
        return psiClass
    }

    /**
     * A null or empty package, meaning the default package, gives the bare class name.
     */
    private fun getNewMongoClassFqn(classInfo: NewClassInfo): String {
        val configurationClassName = classInfo.className
        val packageName = classInfo.psiDirectory.getPackage()
        return if (packageName.isNullOrEmpty()) {
            configurationClassName
        } else {
            "$packageName.$configurationClassName"
        }
    }

    /**
     * Subclasses only build the elements; createMongoConfiguration inserts them.
     */
    protected abstract fun createMongoUriField(psiClass: PsiClass): PsiElement
    protected abstract fun createMongoClientMethod(psiClass: PsiClass): PsiElement
}
