/*
 * Generates Java source in an IntelliJ project: component classes from a file template, factory
 * methods appended to an existing class, and interfaces. Both createComponent overloads end in
 * _createComponent, which fills the template properties, creates the file, then adds annotations,
 * overrides constructors, implements abstract methods of the bean class and finally shortens
 * qualified references. Component and method creation each run inside a write command action, so
 * each is one undoable step that returns the new element.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.util.findPsiClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.action.bean.component.ComponentModel
import com.intellij.codeInsight.generation.OverrideImplementUtil
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import java.util.Properties

class JavaBeanCreator(val project: Project) : BeanCreator {

    private val javaCodeStyleManager by lazy { JavaCodeStyleManager.getInstance(project) }
    private val psiElementFactory by lazy { PsiElementFactory.getInstance(project) }

    override fun createComponent(directory: PsiDirectory, packageName: String, className: String,
                                 beanClassFqn: String,
                                 annotations: List<String>): PsiClass {
        // The read action is needed because resolving PSI off the write path requires read access.
        val psiType = runReadAction { beanClassFqn.toPsiType(directory.module()!!) }
        val psiClass = psiType.findPsiClass(project)

        return _createComponent(directory, packageName, className, psiClass, beanClassFqn, annotations)
    }

    override fun createComponent(
            directory: PsiDirectory, packageName: String, className: String, beanPsiClass: PsiClass?,
            annotations: List<String>): PsiClass
            = _createComponent(directory, packageName, className, beanPsiClass, beanPsiClass?.qualifiedName, annotations)

    /**
     * psiType is only the parent name written into the template; beanPsiClass drives which
     * relation keyword is used and which members are overridden.
     */
    private fun _createComponent(directory: PsiDirectory, packageName: String, className: String, beanPsiClass: PsiClass?,
                                 psiType: String?,
                                 annotations: List<String>): PsiClass {
        val template = FileTemplateManager.getInstance(project).getJ2eeTemplate("com.telsaria.ampsbb.Component.java")

        return WriteCommandAction.runWriteCommandAction(project, Computable {
            val properties = Properties()
            properties["NAME"] = className
            properties["PACKAGE_NAME"] = packageName
            if (beanPsiClass != null) {
                // For an interface a.B this gives RELATION " implements" and PARENT " a.B"; for a
                // class it gives " extends".
                properties["RELATION"] = if (beanPsiClass.isInterface) " implements" else " extends"
                properties["PARENT"] = if (psiType != null) " $psiType" else ""
            } else {
                // Both keys are still set, to empty strings, when there is no bean class.
                properties["RELATION"] = ""
                properties["PARENT"] = ""
            }

            // The cast throws ClassCastException if the template yields something other than a
            // class.
            val psiClass = FileTemplateUtil.createFromTemplate(template, className + ".java", properties,
                    directory) as PsiClass

            // Annotations are added in list order; a null modifier list skips them silently.
            annotations.forEach {
                psiClass.modifierList?.addAnnotation(it)
            }
            if (beanPsiClass != null) {
                // override constructors
                if (!beanPsiClass.isInterface)
                    beanPsiClass.methods.filter { it.isConstructor }.forEach {
                        OverrideImplementUtil.overrideOrImplement(psiClass, it)
                    }
                // For an interface, allMethods also covers inherited methods, so abstract ones
                // from superinterfaces get implemented; for a class, only its own abstract methods
                // are.
                val methods: Array<out PsiMethod> =
                        if (beanPsiClass.isInterface) beanPsiClass.allMethods else beanPsiClass.methods
                methods.filter { it.hasModifierProperty(PsiModifier.ABSTRACT) }.forEach {
                    OverrideImplementUtil.overrideOrImplement(psiClass, it)
                }
            }
            // Runs last so the qualified names from the parent, annotations and generated
            // overrides are all turned into short references.
            javaCodeStyleManager.shortenClassReferences(psiClass)
            psiClass
        })
    }

    /**
     * The method text is either the caller's body wrapped in a signature returning the fqn type,
     * or a default that instantiates that type; the new method is inserted before the class's
     * closing brace, making it the last member.
     */
    override fun createComponentInitMethod(parentPsiClass: PsiClass, methodName: String, fqn: Fqn,
                                           methodBody: String?,
                                           vararg annotationFqn: String): PsiMethod {
        return WriteCommandAction.runWriteCommandAction(project, Computable {
            val methodText = if (methodBody != null) methodBody(fqn, methodName, methodBody)
            else methodFromTemplate(fqn, methodName)

            val psiMethod = psiElementFactory.createMethodFromText(methodText, parentPsiClass)
            val lastBracePsiMethod = parentPsiClass.rBrace
            val result = parentPsiClass.addBefore(psiMethod, lastBracePsiMethod) as PsiMethod
            annotationFqn.forEach { result.modifierList.addAnnotation(it) }

            // Shortens references across the whole parent class, not only the new method.
            javaCodeStyleManager.shortenClassReferences(parentPsiClass)
            return@Computable result
        })
    }

    override fun createInterface(directory: PsiDirectory, name: String): PsiClass =
            JavaDirectoryService.getInstance().createInterface(directory, name)


    /**
     * With a.b.Foo, name foo and body "return x;" this yields "a.b.Foo foo(){ return x; }"; the
     * caller's body must supply the return itself.
     */
    private fun methodBody(fqn: Fqn, methodName: String, methodBody: String): String {
        return """
${fqn.externalFullName} $methodName(){
    $methodBody
}
""".trimIndent()
    }

    private fun methodFromTemplate(fqn: Fqn, methodName: String): String {
        // The generated body calls a no-argument constructor of this type and returns the new
        // instance.
        val qualifiedName = fqn.externalFullName

        val variableName = fqn.className.decapitalize()
        return """
${qualifiedName} $methodName(){
    $qualifiedName $variableName = new $qualifiedName();
    //TODO configure
    return $variableName;
}
""".trimIndent()
    }

}
