/*
 * Writes controller edits back into Kotlin source by changing the PSI for Spring annotations on
 * classes, methods and parameters, and for a Cache-Control header call inside a method body. Each
 * override takes a model value and applies it to the source. A null or empty value mostly deletes
 * the annotation or attribute. Otherwise the code adds the annotation when it is absent or updates
 * its attributes in place. ControllerParser supplies the current state before a write,
 * TemplateHelper inserts new parameters and statements, and the private helpers build the
 * attribute and annotation text.
 */
package com.telsaria.ampsbb.bean

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.ReferenceParameter
import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.util.isSurrounded
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.model.spring.controller.Caching
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.CrossOrigin
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.telsaria.ampsbb.model.spring.controller.RequestMappingAnnotation
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.model.spring.controller.isEmpty
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.setAnnotationValue as writeAnnotationValue
import com.telsaria.ampsbb.util.deleteAttributes
import com.telsaria.ampsbb.util.replace
import com.telsaria.ampsbb.util.setAnnotation
import com.telsaria.ampsbb.util.setAnnotationValue
import com.telsaria.ampsbb.util.setAnnotationValueArray
import com.telsaria.ampsbb.util.setAnnotationValueStringArray
import com.telsaria.ampsbb.util.setAttributeOrAliasValue
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameter
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfType
import org.jetbrains.kotlin.psi.KtDotQualifiedExpression
import org.jetbrains.kotlin.psi.KtPsiFactory

class KotlinControllerWriter(private val project: Project) : ControllerWriter {

    override fun setRequestMapping(methodOrClass: PsiModifierListOwner, requestMapping: RequestMapping?) {
        // Only classes and methods can carry a request mapping; any other owner fails with
        // IllegalArgumentException.
        require(methodOrClass is PsiClass || methodOrClass is PsiMethod)
        val parser = ControllerParser.getInstance(project)
        // Takes the first entry of requestMappingAnnotationsMap whose annotation is present. An
        // entry with a null method is the generic mapping, so its methods are parsed from the
        // annotation. Any other entry implies exactly its own method. When no entry matches, the
        // result is null with an empty list.
        val (currentAnnotation, currentMethods) = SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap
                .asSequence()
                .mapNotNull { (fqn, method) ->
                    val annotation = methodOrClass.getAnnotation(fqn) ?: return@mapNotNull null
                    if (method == null) {
                        annotation to parser.parseRequestMethods(annotation)
                    } else {
                        annotation to listOf(method)
                    }
                }
                .firstOrNull() ?: null to emptyList()
        if (requestMapping != null && !requestMapping.isEmpty()) {
            // Works out which annotation the new methods call for and the text to use when it has
            // to be created or swapped in.
            val (annotationFqn, newAnnotationText) = getRequestMappingAnnotation(requestMapping.method, methodOrClass is PsiClass)
            with(requestMapping) {
                // Example: the current generic mapping has methods [A, B] and the new value on a
                // method is [A]. If the map has a shortcut for A, the fqns differ, so the
                // annotation is replaced. A current shortcut with new methods [A, B] is also
                // replaced, by the generic form. The generic form kept as the target rewrites its
                // method array, and a matching shortcut loses any method attribute.
                val annotation = when {
                    currentAnnotation == null -> methodOrClass.addAnnotation(newAnnotationText)
                    // When the methods are unchanged, the annotation is kept as is, but the
                    // attributes below are still written.
                    currentMethods == method -> currentAnnotation.apply {
                        // do nothing
                    }
                    currentAnnotation.qualifiedName != annotationFqn -> currentAnnotation.replace(newAnnotationText)
                    currentAnnotation.qualifiedName == "org.springframework.web.bind.annotation.RequestMapping" -> {
                        currentAnnotation.apply {
                            setAnnotationValue("method", method.joinToKotlinArray { it.fqn })
                        }
                    }
                    else -> {
                        // currentAnnotation.qualifiedName != requestMappingFQN
                        currentAnnotation.deleteAttributes("method")
                        currentAnnotation
                    }
                } ?: return
                // An empty name removes the attribute instead of writing an empty string.
                if (requestMapping.name.isNotEmpty()) {
                    annotation.setAnnotationValue("name", "\"${name}\"")
                } else {
                    annotation.deleteAttributes("name")
                }
                annotation.commitArrayAttribute(consumes, "consumes")
                annotation.commitArrayAttribute(produces, "produces")
                annotation.commitArrayAttribute(params, "params")
                // The path goes into whichever of path or value is already declared, so an
                // existing alias is kept; if neither is declared, it goes into path.
                val pathAttrs = arrayOf("path", "value")
                annotation.commitArrayAttribute(path, *pathAttrs)
                annotation.commitArrayAttribute(headers, "headers")
            }
        } else if (currentAnnotation != null) {
            // just empty requestMapping annotation
            currentAnnotation.writeAnnotationValue("path", null)
        }
    }

    /**
     * Writes values into the first of attrNames that the annotation already declares, falling back
     * to the first name. Example: a CrossOrigin that already declares value gets its origins
     * written to value, not origins. needWrapToString picks the string-array writer; false writes
     * the items raw, as with enum references. Returns the receiver so calls can chain.
     */
    private fun PsiAnnotation.commitArrayAttribute(
            values: List<String>,
            vararg attrNames: String,
            needWrapToString: Boolean = true
    ): PsiAnnotation {
        // attrNames must not be empty, or first() throws; every caller here passes at least one
        // name.
        val attrName = attrNames.find { findDeclaredAttributeValue(it) != null } ?: attrNames.first()
        if (needWrapToString) {
            setAnnotationValueStringArray(attrName, values)
        } else {
            setAnnotationValueArray(attrName, values)
        }
        return this
    }

    /**
     * A null status deletes the annotation. An existing annotation has its value set through the
     * value/code alias pair. Otherwise a new annotation is built with the status as an unquoted
     * reference and rendered as Kotlin.
     */
    override fun setResponseStatus(methodOrClass: PsiModifierListOwner, status: String?) {
        val annotation = methodOrClass.getAnnotation("org.springframework.web.bind.annotation.ResponseStatus")
        if (status == null) {
            annotation?.delete()
        } else if (annotation != null) {
            annotation.setAttributeOrAliasValue(status, "value", "code")
        } else {
            val annotationModel = AnnotationModelBuilder("org.springframework.web.bind.annotation.ResponseStatus")
                    .add("value", ReferenceParameter(status))
                    .build()
            methodOrClass.addAnnotation(KotlinAnnotationRenderer().render(annotationModel))
        }
    }

    override fun setParamRequired(param: EndpointParam, value: Boolean) {
        val annotation = param.annotation ?: return
        // True is written by removing the attribute, relying on Spring's default of true for
        // required.
        if (value) {
            annotation.deleteAttributes("required")
        } else {
            annotation.setAnnotationValue("required", "false")
        }
    }

    override fun setParamDefaultValue(param: EndpointParam.RequestParam, value: String?) {
        // A parameter without a known annotation is given RequestParam.
        val annotationFqn = param.annotation?.qualifiedName ?: "org.springframework.web.bind.annotation.RequestParam"
        param.psiParameter?.setAnnotation(annotationFqn, "defaultValue", value)
    }

    override fun setParamName(param: EndpointParam, value: String?) {
        val annotationFqn = param.annotation?.qualifiedName ?: "org.springframework.web.bind.annotation.RequestParam"
        val attributeName = "name"
        val ann = param.psiParameter?.setAnnotation(annotationFqn, attributeName, value)
        // A quoted name equal to the parameter's own name is redundant. Example: value "\"id\"" on
        // parameter id writes the attribute and then removes it.
        if (ann != null && value != null && value.isSurrounded('"')) {
            val name = value.removeSurrounding("\"")
            if (name == param.psiParameter?.name) {
                ann.deleteAttributes(attributeName)
            }
        }
    }

    override fun setParamValidateValue(param: EndpointParam, value: Boolean?) {
        val psiParameter = param.psiParameter
        // The Valid annotation's fqn is resolved for the parameter's module, so the lookup and the
        // insertion use the same name.
        val validFqn = JavaEeClasses.Validation.Valid.getFqn(project, psiParameter?.module())
        val validateAnn = psiParameter?.getAnnotation(validFqn)
        // Both null and false remove the annotation; only true adds it, and only when it is
        // missing.
        if (value != true) {
            validateAnn?.delete()
        } else if (validateAnn == null) {
            psiParameter?.addAnnotation("@$validFqn")
        }
    }

    override fun setParamAnnotation(param: EndpointParam, annotationFqn: String?) {
        val psiParameter = param.psiParameter ?: return
        // A parameter that already has the requested annotation is left untouched, which keeps its
        // attributes.
        if (annotationFqn != null && psiParameter.hasAnnotation(annotationFqn)) {
            return
        }
        // Every request-parameter kind annotation is removed first, so the parameter ends up with
        // at most the one added below. A null fqn just strips them all.
        SpringClasses.ControllerAnnotations.requestParamAnnotations.forEach { ann ->
            val annotation = psiParameter.getAnnotation(ann)
            annotation?.delete()
        }
        if (annotationFqn != null) {
            psiParameter.addAnnotation("@$annotationFqn")
        }
    }

    override fun setTemporalFormatAttribute(param: EndpointParam, attributeName: String, value: String?) {
        param.psiParameter?.setAnnotation("org.springframework.format.annotation.DateTimeFormat", attributeName, value)
    }

    override fun setNumberFormatAttribute(param: EndpointParam, attributeName: String, value: String?) {
        param.psiParameter?.setAnnotation("org.springframework.format.annotation.NumberFormat", attributeName, value)
    }

    override fun setCrossOrigin(methodOrClass: PsiModifierListOwner, crossOrigin: CrossOrigin?) {
        val existingAnnotation = methodOrClass.getAnnotation("org.springframework.web.bind.annotation.CrossOrigin")
        if (crossOrigin == null) {
            existingAnnotation?.delete()
        } else {
            // A missing annotation is created bare before its attributes are filled in; if it
            // cannot be added, nothing is written.
            val annotation = existingAnnotation ?: methodOrClass.addAnnotation(
                    "@org.springframework.web.bind.annotation.CrossOrigin"
            ) ?: return
            with(crossOrigin) {
                annotation.commitArrayAttribute(origins, "origins", "value")
                annotation.commitArrayAttribute(originPatterns, "originPatterns")
                annotation.commitArrayAttribute(allowedHeaders, "allowedHeaders")
                annotation.commitArrayAttribute(exposedHeaders, "exposedHeaders")
                // Methods are written as unquoted enum fqns rather than string literals.
                annotation.commitArrayAttribute(methods.map { it.fqn }, "methods", needWrapToString = false)
                if (allowCredentials.isNotEmpty()) {
                    // allowCredentials is held as a string and written as a quoted literal.
                    annotation.setAnnotationValue("allowCredentials", "\"$allowCredentials\"")
                } else {
                    annotation.deleteAttributes("allowCredentials")
                }
                if (maxAge != null) {
                    annotation.setAnnotationValue("maxAge", maxAge.toString())
                } else {
                    annotation.deleteAttributes("maxAge")
                }
            }
        }
    }

    override fun setCaching(method: PsiMethod, caching: Caching?) {
        val parser = ControllerParser.getInstance(project)
        // The found call is widened to its enclosing dot-qualified expression, so delete and
        // replace act on the whole receiver.addHeader(...) call.
        val existingMethodCall = parser.getCachingAddingMethodCall(method)?.sourcePsi?.parentOfType<KtDotQualifiedExpression>(withSelf = true)
        if (caching == null) {
            existingMethodCall?.delete()
        } else {
            val cachingParamsString = generateCachingParamsString(caching)
            // Reuses an existing HttpServletResponse parameter; if there is none, one named
            // response is added to the signature first.
            val responseParam = parser.getHttpServletResponseParameter(method)
                    ?: TemplateHelper.getInstance(method)
                            ?.addParameterToMethodSignature(
                                    method,
                                    "response",
                                    JavaEeClasses.Servlet.Http.HttpServletResponse.getFqn(project, method.module())
                            ) as PsiParameter

            // The fragment is created in the method's context, and its first dot-qualified
            // expression becomes the statement. Example: a parameter named response yields
            // response.addHeader("Cache-Control", …) with the generated params.
            val methodFromText = PsiTreeUtil.findChildOfType(
                    KtPsiFactory(project, false).createExpressionCodeFragment(
                            "${responseParam.name}.addHeader(\"Cache-Control\",$cachingParamsString)",
                            method
                    ),
                    KtDotQualifiedExpression::class.java
            ) ?: return
            // With no earlier call, the statement is appended to the body; otherwise it replaces
            // the old call in place.
            if (existingMethodCall == null) {
                TemplateHelper.getInstance(method)?.addExpressionToMethodBody(methodFromText, method)
            } else {
                existingMethodCall.replace(methodFromText)
            }
        }
    }

    /**
     * Returns null when every item prints as an empty string. The filtered list only decides that;
     * the join still uses every item through transform. Example: two methods become "[fqnA,
     * fqnB]".
     */
    private fun <T> List<T>.joinToKotlinArray(transform: (T) -> CharSequence = { "$it" }): String? {
        val items = this.map { "$it" }.filter { it.isNotEmpty() }
        return if (items.isEmpty()) {
            null
        } else {
            joinToString(", ", "[", "]", transform = transform)
        }
    }

    private fun getRequestMappingAnnotation(
            methods: List<RequestMethod>,
            isPsiClass: Boolean
    ): RequestMappingAnnotation {
        // Only a single method can map to a shortcut annotation, looked up by its entry in
        // requestMappingAnnotationsMap.
        val methodMapping = if (methods.size == 1) {
            val onlyMethod = methods.single()
            SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap.firstOrNull { it.second == onlyMethod }?.first
        } else null
        // Classes always get the generic mapping. Example: [A, B] gives "@…RequestMapping(method =
        // [fqnA,fqnB])", and an empty list gives "@…RequestMapping()".
        return if (methodMapping != null && !isPsiClass) {
            RequestMappingAnnotation(methodMapping, "@$methodMapping")
        } else {
            val methodParameter = if (methods.isNotEmpty()) {
                methods.joinToString(",", "method = [", "]") { it.fqn }
            } else ""
            RequestMappingAnnotation(
                    "org.springframework.web.bind.annotation.RequestMapping",
                    "@org.springframework.web.bind.annotation.RequestMapping($methodParameter)"
            )
        }
    }
}
