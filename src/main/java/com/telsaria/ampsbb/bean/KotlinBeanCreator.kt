/*
 * Generates Kotlin source for bean classes inside the IDE: component classes from a file template,
 * factory methods inserted into an existing class, and interfaces from the internal Kotlin
 * interface template. Both createComponent overloads resolve a bean class and its qualified name,
 * then hand off to _createComponent, which fills template properties, writes the file, and adds
 * annotations, constructors and method implementations. PSI edits run inside write command
 * actions, while type resolution runs inside a read action. A TemplateHelper obtained for the
 * target class handles the brace lookup, member insertion and reference shortening.
 */
package com.telsaria.ampsbb.bean

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.util.findPsiClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampsbb.model.spring.security.uast.methodsPsi
import com.intellij.openapi.project.Project
import com.intellij.psi.util.startOffset
import org.jetbrains.kotlin.idea.actions.createKotlinFileFromTemplate
import org.jetbrains.kotlin.psi.KtFile
import java.util.Properties

class KotlinBeanCreator(val project: Project) : com.telsaria.ampsbb.service.BeanCreator {
    /**
     * Renders Java PSI parameter types as Kotlin type text for the generated constructor parameter
     * lists.
     */
    private val typeProvider = com.telsaria.ampintellij.util.PlatformSpecificTypeProvider.getInstance(project)

    override fun createComponent(directory: com.intellij.psi.PsiDirectory, packageName: String, className: String, beanClassFqn: String, annotations: List<String>): com.intellij.psi.PsiClass {
        // Type resolution needs read access; a directory outside any module fails on the non-null
        // assertion.
        val psiClassType = com.intellij.openapi.application.runReadAction {
            beanClassFqn.toPsiType(directory.module()!!)
        }

        // When no class is found for the type, _createComponent receives null and generates a
        // class with no supertype.
        val psiClass = psiClassType.findPsiClass(project)
        return _createComponent(
                directory,
                packageName,
                className,
                psiClass,
                beanClassFqn,
                annotations)
    }

    /**
     * The qualified name comes from the class itself, and a null class leaves RELATION and PARENT
     * empty.
     */
    override fun createComponent(directory: com.intellij.psi.PsiDirectory, packageName: String, className: String, beanPsiClass: com.intellij.psi.PsiClass?, annotations: List<String>): com.intellij.psi.PsiClass {
        return _createComponent(
                directory,
                packageName,
                className,
                beanPsiClass,
                beanPsiClass?.qualifiedName,
                annotations)
    }

    override fun createComponentInitMethod(parentPsiClass: com.intellij.psi.PsiClass, methodName: String, fqn: Fqn, methodBody: String?, vararg annotationFqn: String): com.intellij.psi.PsiMethod {

        return com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project, com.intellij.openapi.util.Computable {
            // A supplied body replaces the default body, which calls the return type's no-argument
            // constructor.
            val methodStr = methodBody?.let { methodBody(fqn, methodName, it) }
                    ?: methodFromTemplate(fqn, methodName)

            // Each annotation gets its own line before the function, so ["Bean"] gives "@Bean\n"
            // followed by the method text.
            val finalMethodStr = annotationFqn.joinToString("", transform = { "@$it\n" }) + methodStr

            val templateHelper = com.telsaria.ampjpb.reference.TemplateHelper.getInstance(parentPsiClass)!!
            // The method is inserted at the start offset of the closing brace, which makes it the
            // last member of the class.
            val rBrace = templateHelper.getOrCreateRBrace(parentPsiClass)!!

            val element = templateHelper.createMethodFromText(finalMethodStr, parentPsiClass)
            templateHelper.addElementToClass(parentPsiClass, element, rBrace.startOffset)
            templateHelper.shortenReferences(element)

            // The method is fetched again by name, and the first overload with no parameters is
            // returned; first throws if none matches.
            return@Computable parentPsiClass.methodsPsi(methodName).first { it.parameterList.isEmpty }.also {
                templateHelper.shortenReferences(it)
            }
        })
    }

    /**
     * Each body line gets a leading tab and a trailing newline, and the outer newlines are
     * trimmed, so "a\nb" becomes "\ta\n\tb".
     */
    private fun methodBody(fqn: Fqn, methodName: String, methodBody: String) =
            """
fun $methodName(): ${fqn.externalFullName} {
${methodBody.split("\n").joinToString("") { "\t$it\n" }.trim('\n')}
}""".trimIndent()

    private fun methodFromTemplate(fqn: Fqn, methodName: String): String {
        val returnTypeName = fqn.externalFullName
        // The local variable name comes from decapitalizing the class name.
        val beanName = fqn.className.decapitalize()
        return """
fun $methodName(): $returnTypeName {
    val $beanName: $returnTypeName = $returnTypeName()
    //TODO configure
    return $beanName
}""".trimIndent()
    }

    override fun createInterface(directory: com.intellij.psi.PsiDirectory, name: String): com.intellij.psi.PsiClass? {
        val template = com.intellij.ide.fileTemplates.FileTemplateManager.getInstance(project).getInternalTemplate(KOTLIN_INTERFACE)
        val file = createKotlinFileFromTemplate(name, template, directory)
        // firstClass can be null, and that null is returned to the caller as is.
        return file.firstClass
    }

    private fun _createComponent(psiDirectory: com.intellij.psi.PsiDirectory, packageName: String, componentName: String, beanClass: com.intellij.psi.PsiClass?, beanClassName: String?, annotations: List<String>): com.intellij.psi.PsiClass {
        val template = com.intellij.ide.fileTemplates.FileTemplateManager.getInstance(project).getJ2eeTemplate("com.telsaria.ampsbb.Component.kt")
        return com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project, com.intellij.openapi.util.Computable {
            val properties = Properties()
            properties.put("NAME", componentName)
            properties.put("PACKAGE_NAME", packageName)
            if (beanClass != null) {
                // With exactly one constructor, the primary constructor mirrors its parameters and
                // passes them to the parent. For example, (url: String) gives RELATION "(url:
                // String) :" and PARENT " pkg.Base(url)".
                if (beanClass.constructors.size == 1) {
                    val constructor = beanClass.constructors[0]!!
                    val constructorWithTypes = constructor.getConstructorParams()
                    val nameInvocation = constructor.parameterList.parameters.joinToString(transform = { it.name })
                    properties["RELATION"] = "($constructorWithTypes) :"
                    properties["PARENT"] = beanClassName?.let { " $it($nameInvocation)" }.orEmpty()
                } else {
                    properties["RELATION"] = " :"
                    // This branch covers zero constructors or several. "()" is added only when the
                    // class declares no constructors and is not an interface. With several
                    // constructors the parent is listed without a call, and the secondary
                    // constructors added later call super instead.
                    val superCall = if (beanClass.constructors.isEmpty() && !beanClass.isInterface) "()" else ""
                    properties["PARENT"] = beanClassName?.let { " $it$superCall" }.orEmpty()
                }
            } else {
                properties["RELATION"] = ""
                properties["PARENT"] = ""
            }

            val psiElement = com.intellij.ide.fileTemplates.FileTemplateUtil.createFromTemplate(template, "$componentName.kt", properties, psiDirectory)
            val file = psiElement as KtFile

            val psiClass = file.classes[0]

            // Annotations are added only when the class is a light class with a Kotlin origin;
            // otherwise they are skipped.
            val lightClass = psiClass as? org.jetbrains.kotlin.asJava.classes.KtLightClass
            val ktClass = lightClass?.kotlinOrigin
            ktClass?.let {
                val kPsiFactory = org.jetbrains.kotlin.psi.KtPsiFactory(project, false)
                annotations
                        .map { kPsiFactory.createAnnotationEntry("@$it") }
                        .forEach(ktClass::addAnnotationEntry)
            }

            // Without a helper, the class is returned with no secondary constructors, no
            // implemented methods and no shortened references.
            val templateHelper = com.telsaria.ampjpb.reference.TemplateHelper.getInstance(psiClass)
                    ?: return@Computable psiClass

            // Each constructor of the bean class becomes a secondary constructor that delegates to
            // super with the same arguments. Each one is inserted before the closing brace.
            if (beanClass != null && beanClass.constructors.size > 1) {
                val rBrace = templateHelper.getOrCreateRBrace(psiClass)!!
                beanClass.constructors.forEach {
                    val constructor = org.jetbrains.kotlin.psi.KtPsiFactory(project, false)
                            .createSecondaryConstructor(it!!.constructorTemplate())
                    templateHelper.addElementToClass(psiClass, constructor, rBrace.startOffset)
                }
            }
            templateHelper.implementMethods(psiClass, null)
            templateHelper.shortenReferences(psiClass)
            return@Computable psiClass
        })
    }

    private fun com.intellij.psi.PsiMethod.getConstructorParams(): String {
        // Each parameter is written as "name: Type", with the type text converted for the Kotlin
        // language.
        return parameterList.parameters.joinToString(transform = {
            "${it.name}: ${typeProvider.getPlatformSpecificType(org.jetbrains.kotlin.idea.KotlinLanguage.INSTANCE, it.type, true).canonicalText}"
        })
    }

    private fun com.intellij.psi.PsiMethod.constructorTemplate(): String {
        val param = getConstructorParams()
        val nameInvocation = parameterList.parameters.joinToString(transform = { it.name })
        // For example, parameters a: Int and b: String give "constructor(a: Int, b: String) :
        // super(a, b)".
        return "constructor($param) : super($nameInvocation)"

    }


    companion object {
        /**
         * This is the name of the internal template that createInterface looks up.
         */
        const val KOTLIN_INTERFACE = "Kotlin Interface"
    }
}
