/*
 * Supplies property sources for class-owning files whose classes carry any annotation listed in
 * SpringTestContextManager.HAS_PROPERTIES_ANNOTATIONS. It makes one source per such annotation
 * found.
 */
package com.telsaria.ampsbb.test.properties.impl

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiFile

/**
 * Factory which creates [PropertySource] based on all properties declared inside test annotations in a test class.
 */
class TestPropertiesPropertySourceFactory(val project: Project) : PropertySourceFactory {

    override fun supports(psiFile: PsiFile): Boolean {
        return psiFile is PsiClassOwner && psiFile.classes.any { psiClass ->
            SpringTestContextManager.HAS_PROPERTIES_ANNOTATIONS.any { psiClass.hasAnnotation(it) }
        }
    }

    override fun getPropertySources(psiFile: PsiFile): List<PropertySource> {
        if (psiFile !is PsiClassOwner) return emptyList()
        // Every class in the file is scanned, and each matching annotation becomes its own source,
        // so a class with two such annotations yields two.
        return psiFile.classes.flatMap { psiClass ->
            SpringTestContextManager.HAS_PROPERTIES_ANNOTATIONS.mapNotNull { psiClass.getAnnotation(it) }
                .map { TestAnnotatedPropertiesFileSource(it) }
        }
    }

    @Deprecated("Used only in legacy code. Should be replaced if possible.",
            ReplaceWith("getPropertySources(psiFile)"))
    /**
     * Throws NoSuchElementException when no annotation matches, so this is only usable on files
     * for which supports returned true.
     */
    override fun getPropertySource(psiFile: PsiFile): PropertySource = getPropertySources(psiFile).first()
}
