/*
 * Describes one HttpHeaders field as a selectable header parameter, shown under the string value
 * that the field resolves to. When it is chosen, its inner provider writes a String parameter
 * named from the field in camel case. The provider then annotates the new declaration with
 * @RequestHeader, whose name attribute refers to the field through qualifiedName. A new provider,
 * bound to the field's project, is created each time parameterProvider is read.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampsbb.model.spring.controller.param.ClassParamDescriptor
import com.telsaria.ampsbb.model.spring.controller.param.ClassParameterProvider
import com.telsaria.ampsbb.model.spring.controller.param.OtherParameterPresentation
import com.telsaria.ampsbb.model.spring.controller.param.RequestParameterProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiMethod
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.webSymbols.utils.NameCaseUtils
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElementOfType
import javax.swing.Icon

class HttpHeaderParamDescriptor(
        val field: PsiField
): SelectClassDescriptor, RequestParameterProviderHolder {

    val qualifiedName: String = "org.springframework.http.HttpHeaders.${field.name}"

    override val psiClass: PsiClass? = field.containingClass
    override val documentationElement: PsiElement = field
    override val name: String = "${(PsiValueProvider.resolvedValueWithHolder(field)!!.psiElement as PsiLiteralExpression).value}"
    override val group: String = "HTTP Headers"
    override val renderer: (SimpleColoredComponent) -> Unit = {render(it)}
    override val descriptorIcon: Icon
        get() = AllIcons.Nodes.Parameter

    fun render(textRenderer: SimpleColoredComponent) {
        textRenderer.append(name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        textRenderer.icon = descriptorIcon
    }

    override val parameterProvider: RequestParameterProvider<*>
        get() = HttpMethodParameterProvider(this.field.project)

    inner class HttpMethodParameterProvider(
            project: Project
    ): ClassParameterProvider(
            project,
            OtherParameterPresentation(name, SpringBundle.message("request.param.description")),
            ClassParamDescriptor.Simple("java.lang.String", NameCaseUtils.toCamelCase(field.name))
    ) {

        override fun write(psiMethod: PsiMethod): PsiElement? {
            // If the base provider writes nothing, no annotation is added and null is returned.
            val element = super.write(psiMethod) ?: return null

            val declaration = element.toUElementOfType<UDeclaration>()
            // The annotation is added only when the element maps to a UAST declaration and an
            // appender exists for it. Otherwise the parameter is returned without the annotation.
            if (declaration != null) {
                val instance = AnnotationAppender.getInstance(element)
                if (instance != null) {
                    val attributes = arrayOf(AnnotationInfo.ClassValueAttribute("name", qualifiedName))
                    val infos = arrayOf(
                            AnnotationInfo("org.springframework.web.bind.annotation.RequestHeader", *attributes)
                    )
                    instance.append(declaration, infos)
                }
            }

            return element
        }
    }
}
