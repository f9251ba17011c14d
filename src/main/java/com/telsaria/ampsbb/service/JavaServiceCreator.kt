/*
 * Creates Spring service classes from a file template and fills them with delegate methods.
 * createService runs inside a write command: it finds or creates the package directory, fills NAME
 * and PACKAGE_NAME, creates ClassName.java, and navigates to it. createDelegateService picks the
 * target class, either an existing one or one made through createService. It then injects the
 * repository bean as a field, generates a delegate for each chosen method, and adds each delegate
 * after the class's last member, shortening, reformatting and navigating to each one.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.`package`
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.endOffset
import com.intellij.util.PsiNavigateUtil
import java.util.Properties

class JavaServiceCreator(val project: Project) : ServiceCreator {
    companion object {
        const val TEMPLATE = "com.telsaria.ampsbb.Service.java"
    }

    override fun createService(className: String, packageName: String, sourceRoot: PsiDirectory): PsiElement? {
        val template = FileTemplateManager.getInstance(project).getJ2eeTemplate(TEMPLATE)

        // The Computable form lets the write action hand back the created element.
        return WriteCommandAction.runWriteCommandAction(project, Computable {
            // An empty package name means the default package, so the file goes straight into the
            // source root.
            val directory = if (packageName.isEmpty())
                sourceRoot
            else
                DirectoryUtil.findOrCreatePackageDirectory(sourceRoot, packageName)!!

            val properties = Properties()
            properties["NAME"] = className
            properties["PACKAGE_NAME"] = packageName

            val element: PsiElement = FileTemplateUtil.createFromTemplate(template, className + ".java", properties, directory)
            PsiNavigateUtil.navigate(element)

            element
        })
    }

    override fun createDelegateService(serviceInfo: ServiceInfo) {
        val psiClass = when (val classInfo = serviceInfo.classInfo) {
            is ExistingClassInfo -> classInfo.psiClass
            is NewClassInfo -> {
                val className = classInfo.className
                // Without a package or source root for the chosen directory, nothing is created.
                val servicePackage = classInfo.psiDirectory.`package` ?: return
                val sourceRoot = classInfo.psiDirectory.sourceRoot ?: return

                val element = createService(className, servicePackage, sourceRoot)
                element as? PsiClass ?: return
            }
            else -> null
        }

        // Class info of any other kind falls through to null here and ends the call.
        if (psiClass == null) return

        val templateHelper = TemplateHelper.getInstance(psiClass)
        val beanClass = serviceInfo.repositoryClass.element ?: return

        WriteCommandAction.runWriteCommandAction(project, Runnable {
            // If the injector returns no field, the field of that name already in the class is
            // used instead; it may still be null.
            val field = BeanInjector.getDefault(project).injectBean(psiClass, beanClass, serviceInfo.fieldName) as? PsiField
                    ?: psiClass.findFieldByName(serviceInfo.fieldName, false)

            serviceInfo.methods.forEach { methodPointer ->
                val delegateMethod = methodPointer.element ?: return@Runnable

                // The offset is recomputed on each pass, so each delegate lands after the one
                // added before it. A class with no methods or fields gives 0, and inserting at +1
                // then gives 1.
                val offset = psiClass.methods.lastOrNull()?.endOffset
                        ?: psiClass.fields.lastOrNull()?.endOffset
                        ?: 0

                val psiMethod = GenerateDelegateHandler.generateDelegate(field, delegateMethod)

                // Without a template helper, the action stops before anything is added.
                val element = templateHelper?.addElementToClass(psiClass, psiMethod, offset + 1)
                        ?: return@Runnable

                templateHelper.shortenReferences(element)
                CodeStyleManager.getInstance(project).reformat(element)
                PsiNavigateUtil.navigate(element)
            }
        })
    }
}
