/*
 * Creates a Kotlin test class file from the IDE file template registered under the
 * `com.telsaria.ampsbb.TestClass.kt` name. The template's NAME and PACKAGE_NAME come from the
 * class info, and the file is written into the chosen directory. References in the class found in
 * that file are then shortened, and the class is returned as a UAST class.
 */
package com.telsaria.ampsbb.test.service.impl.kotlin

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.test.service.TestClassGenerator
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement
import java.util.Properties

class KotlinTestClassGenerator(val project: Project) : TestClassGenerator {
    override fun generateTestClass(classInfo: NewClassInfo): UClass? {
        val testTemplates = FileTemplateManager.getInstance(project)
        val template = testTemplates.getJ2eeTemplate("com.telsaria.ampsbb.TestClass.kt")

        val properties = Properties().apply {
            put("NAME", classInfo.className)
            put("PACKAGE_NAME", classInfo.psiDirectory.getPackage())
        }
        val element = FileTemplateUtil.createFromTemplate(template, "${classInfo.className}.kt", properties, classInfo.psiDirectory)

        // `resultPsiClass` stays null when no helper exists for the source language or when no
        // class is found in the created file.
        val templateHelper = TemplateHelper.getInstance(project, classInfo.sourceLanguage.language)

        val resultPsiClass = templateHelper?.let {
            templateHelper.getClass(element.containingFile)
                    ?.let { psiClass ->
                        templateHelper.shortenReferences(psiClass)
                    }
        }
        return resultPsiClass.toUElement(UClass::class.java)
    }
}
