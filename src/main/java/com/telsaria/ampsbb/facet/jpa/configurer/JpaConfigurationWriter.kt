/*
 * Base for language-specific generators that add JPA wiring to a Spring configuration class.
 * Subclasses supply only method source text through three abstract code functions. The public
 * create methods turn that text into a PSI method with TemplateHelper, insert it after the last
 * existing method and shorten its references. configureEnableRepoAnnotation instead edits the
 * EnableJpaRepositories annotation in place through AnnotationWriter. An instance is obtained for
 * a given PSI element through the companion provider.
 */
package com.telsaria.ampsbb.facet.jpa.configurer

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.util.getDoubleQuoted
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.NamingUtil
import com.telsaria.ampsbb.facet.jpa.wizard.steps.NewJpaConfigurationModel
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.service.annotation.AnnotationWriter
import com.telsaria.ampsbb.service.annotation.findOrCreateAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.endOffset

abstract class JpaConfigurationWriter : HLanguageService {

    /**
     * Used as JpaConfigurationWriter.getInstance(element); it returns null when no writer fits the
     * element.
     */
    companion object : HLanguageService.Provider<JpaConfigurationWriter>(JpaConfigurationWriter::class.java)

    fun createDatasourceMethod(configurationClass: PsiClass,
                               markAsPrimary: Boolean,
                               dataSource: SpringDataSource): PsiElement? {
        val methodText = dataSourceMethodCode(markAsPrimary, dataSource)
        return createMethodFromTextAndAddToClass(methodText, configurationClass)
    }

    fun configureEnableRepoAnnotation(
        configurationClass: PsiClass,
        model: NewJpaConfigurationModel,
        domainName: String
    ) {
        // If the annotation can be neither found nor added, the method ends without changes.
        val enableReposAnnotation = configurationClass.findOrCreateAnnotation(
            "org.springframework.data.jpa.repository.config.EnableJpaRepositories") ?: return
        val writer = AnnotationWriter.getInstance(configurationClass) ?: return
        // Set basePackage only if custom repoPackage differs from configurationPackage
        val isCustomReposPackage = NamingUtil.getPackageName(configurationClass.qualifiedName) != model.repositoryPackageScan
        if (isCustomReposPackage) {
            // The value is appended to the array, so base packages already present are kept.
            writer.appendArrayValue(enableReposAnnotation, "basePackages", model.repositoryPackageScan.getDoubleQuoted())
        }
        // Both references are the domain name plus a fixed suffix, e.g. domain "orders" gives
        // "ordersEntityManagerFactory" and "ordersTransactionManager".
        writer.setAnnotationValue(enableReposAnnotation, "entityManagerFactoryRef", "${domainName}EntityManagerFactory".getDoubleQuoted())
        writer.setAnnotationValue(enableReposAnnotation, "transactionManagerRef", "${domainName}TransactionManager".getDoubleQuoted())
    }

    fun createEntityManagerFactoryMethod(configurationClass: PsiClass,
                                         model: NewJpaConfigurationModel,
                                         dsBeanName: String,
                                         domainName: String,
                                         isBoot4: Boolean = false): PsiElement? {
        val methodText = entityManagerFactoryMethodCode(model, dsBeanName, domainName, isBoot4)
        return createMethodFromTextAndAddToClass(methodText, configurationClass)
    }

    fun createTransactionManagerMethod(configurationClass: PsiClass,
                                       domainName: String): PsiElement? {
        val methodText = transactionManagerMethodCode(domainName)
        return createMethodFromTextAndAddToClass(methodText, configurationClass)
    }

    /**
     * Each code function returns the full source of one method in the writer's language; the
     * caller parses it with TemplateHelper.
     */
    protected abstract fun dataSourceMethodCode(markAsPrimary: Boolean,
                                                dataSource: SpringDataSource): String

    protected abstract fun entityManagerFactoryMethodCode(model: NewJpaConfigurationModel,
                                             dsBeanName: String,
                                             domainName: String,
                                             isBoot4: Boolean = false): String

    protected abstract fun transactionManagerMethodCode(domainName: String): String

    /**
     * Returns null when no TemplateHelper exists for the class; nothing is added then.
     */
    private fun createMethodFromTextAndAddToClass(methodText: String, configurationClass: PsiClass): PsiElement? {
        val templateHelper = TemplateHelper.getInstance(configurationClass) ?: return null
        val method = templateHelper.createMethodFromText(methodText, configurationClass)
        return addMethodToTheEnd(configurationClass, method, templateHelper)

    }

    private fun addMethodToTheEnd(configurationClass: PsiClass, method: PsiElement, templateHelper: TemplateHelper): PsiElement? {
        // With no methods, the offset is one before the class's end offset; a class ending at 500
        // gives 499.
        val endOffset = configurationClass.methods.lastOrNull()?.endOffset ?: configurationClass.endOffset - 1
        val e = templateHelper.addElementToClass(configurationClass, method, endOffset)
        // Null if the element could not be added; otherwise the added element after reference
        // shortening.
        return e?.let { templateHelper.shortenReferences(it) }
    }
}
