/*
 * Creates a Java test class from the IDE file template "com.telsaria.ampsbb.TestClass.java",
 * filling its NAME and PACKAGE_NAME properties from the requested class info. It then shortens
 * references in the new class and returns the class as a UAST UClass.
 */
package com.telsaria.ampsbb.test.service.impl.java

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.`package`
import com.telsaria.ampsbb.test.service.TestClassGenerator
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement
import java.util.Properties

class JavaTestClassGenerator(val project: Project): TestClassGenerator {

    override fun generateTestClass(classInfo: NewClassInfo): UClass? {
        val template = FileTemplateManager.getInstance(project).getJ2eeTemplate("com.telsaria.ampsbb.TestClass.java")

        val properties = Properties()
        properties["NAME"] = classInfo.className
        properties["PACKAGE_NAME"] = classInfo.psiDirectory.`package`

        // The cast throws ClassCastException if the template produces an element that is not a
        // class. Reference shortening is skipped when no TemplateHelper exists for the source
        // language.
        val resultPsiClass = FileTemplateUtil.createFromTemplate(template, "${classInfo.className}.java", properties, classInfo.psiDirectory) as PsiClass
        TemplateHelper.getInstance(project, classInfo.sourceLanguage.language)
                ?.shortenReferences(resultPsiClass)
        return resultPsiClass.toUElement(UClass::class.java)
    }
}
