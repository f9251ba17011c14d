/*
 * Creates an auditor class through the inherited class-creation flow, then adds the Spring
 * Component annotation and, when a parent type is given, a stub getCurrentAuditor method built
 * from source text. create(model, language) only unpacks the model into the five-argument create
 * of ClassCreator. The extra work is in the createClassInWriteAction override, which first lets
 * the superclass build the class and then changes that result. getMethodText is open, so
 * subclasses can change the generated method.
 */
package com.telsaria.ampjpb.action.creation.audit

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.action.creation.ClassCreator
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.model.NewClassModel
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.unwrapType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

open class AuditorAwareCreator protected constructor(): ClassCreator(), HLanguageService {
    fun create(classModel: NewClassModel, language: SourceLanguage): PsiClass {
        return create(classModel.className, classModel.packageName, classModel.rootDirectory, language, classModel.parentFqn)
    }
    override fun createClassInWriteAction(className: String, packageName: String, rootDirectory: PsiDirectory, language: SourceLanguage, parentFqn: String?): PsiClass {
        // The superclass builds the class first; the annotation and method below are added to the
        // class it returns.
        val clazz = super.createClassInWriteAction(className, packageName, rootDirectory, language, parentFqn)
        val project = rootDirectory.project

        // Register the created auditor as a Spring bean
        AnnotationAppender.getInstance(clazz)?.append(clazz.toUElement() as UDeclaration, arrayOf(AnnotationInfo("org.springframework.stereotype.Component")))
        // With no parent type no method is generated, so the class keeps only the Component
        // annotation.
        if(parentFqn != null){
            TemplateHelper.getInstance(project, language.language)?.let {
                val methodInfoList = getMethodText(parentFqn, project)
                // If parsing the text or inserting the method yields null, return@let skips the
                // rest, and the class is still returned without the method.
                val method = it.createMethodFromText(methodInfoList, clazz) ?: return@let
                val adapted = it.addElementToClass(clazz, method, 0) ?: return@let
                // Qualified names written into the method text, such as java.util.Optional, are
                // shortened here after insertion.
                it.shortenReferences(adapted)
            }
        }

        return clazz
    }

    protected open fun getMethodText(parentFqn: String, project: Project): String {
        val type = PsiClassType.getTypeByName(parentFqn, project, GlobalSearchScope.allScope(project))
        // The canonical text of the unwrapped parent type becomes the generic argument of the
        // result type.
        val annotationType = type.unwrapType(project).canonicalText

        // For example, a parentFqn starting with
        // org.springframework.data.domain.ReactiveAuditorAware gives a Mono result type; any other
        // parent gives Optional.
        val resultType = if(parentFqn.startsWith("org.springframework.data.domain.ReactiveAuditorAware"))
            "reactor.core.publisher.Mono"
        else
            "java.util.Optional"

        // The text is always in Java syntax, with @Override and a body that returns an empty
        // result, whatever language was chosen.
        return "@Override\npublic $resultType<${annotationType}> getCurrentAuditor() {\n\t\t//TODO(\"Fetch auditor instance here\")\n\t\treturn $resultType.empty();\n}"
    }
    /**
     * Returns the constant declared in the companion.
     */
    override fun getWriteGroupId(): String {
        return WRITE_GROUP_NAME
    }

    companion object : HLanguageService.Provider<AuditorAwareCreator>(AuditorAwareCreator::class.java){
        const val WRITE_GROUP_NAME = "AuditorAwareCreator.WriteAction"
    }
}
