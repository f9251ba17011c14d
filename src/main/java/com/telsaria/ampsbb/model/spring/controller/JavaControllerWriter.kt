/*
 * Keeps Spring controller annotations and method bodies in Java PSI in step with a model: request
 * mappings, response status, parameter annotations, cross-origin settings and a Cache-Control
 * header call. Each setter finds the current annotation or call on the class, method or parameter.
 * When the model value is null it deletes it; otherwise it creates or rewrites it from generated
 * text through the element factory. Many edits swap in a freshly parsed copy of an annotation, so
 * later edits in the same setter must continue on the returned element rather than the old one.
 * Fully qualified names written into text are shortened afterwards, and most paths also reformat
 * the result.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.JavaAnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.ReferenceParameter
import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.service.annotation.setAnnotationValue
import com.telsaria.ampsbb.service.annotation.addAnnotation as addAnnotationText
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiExpressionStatement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameter
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UCallExpression

/**
 * Implements ControllerWriter by editing PSI directly; all project services are fetched once per
 * instance.
 */
class JavaControllerWriter(
    private val project: Project
) : ControllerWriter {
    /**
     * Used to read the HTTP methods of an existing mapping and to locate the caching header call
     * and the response parameter.
     */
    private val controllerParser = ControllerParser.getInstance(project)

    private val psiElementFactory = PsiElementFactory.getInstance(project)
    private val javaCodeStyleManager = JavaCodeStyleManager.getInstance(project)
    private val codeStyleManager = CodeStyleManager.getInstance(project)

    override fun setRequestMapping(methodOrClass: PsiModifierListOwner, requestMapping: RequestMapping?) {
        require(methodOrClass is PsiClass || methodOrClass is PsiMethod)

        // Takes the first mapping annotation present on the element. For generic entries (method
        // == null) the methods are parsed from the annotation; for shortcut entries the method is
        // implied, so @GetMapping yields (annotation, [GET]). With no mapping annotation the pair
        // is (null, empty list).
        val (currentAnnotation, currentMethods) = SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap
            .asSequence()
            .mapNotNull { (fqn, method) ->
                val annotation = methodOrClass.getAnnotation(fqn) ?: return@mapNotNull null
                if (method == null) annotation to controllerParser.parseRequestMethods(annotation) else annotation to listOf(method)
            }
            .firstOrNull() ?: (null to emptyList())

        // A null or empty model clears only the path attribute of an existing annotation; the
        // annotation itself stays.
        if (requestMapping == null || requestMapping.isEmpty()) {
            currentAnnotation?.setAnnotationValue("path", null)
            return
        }

        // Picks the target annotation type and its full text from the requested methods and from
        // whether the owner is a class.
        val (annotationFqn, newAnnotationText) = getRequestMappingAnnotation(requestMapping.method, methodOrClass is PsiClass)

        var updatedAnnotation = if (currentAnnotation == null) {
            addAnnotation(methodOrClass, psiElementFactory.createAnnotationFromText(newAnnotationText, methodOrClass))
        } else {
            when {
                // When the methods already match, the existing annotation is kept and only its
                // attributes below are updated.
                currentMethods == requestMapping.method -> currentAnnotation
                // A different target type, for example @GetMapping becoming @PostMapping, is
                // swapped wholesale. The new text carries only the method attribute, so the other
                // attributes are written again by the steps below.
                currentAnnotation.qualifiedName != annotationFqn ->
                    currentAnnotation.replace(psiElementFactory.createAnnotationFromText(newAnnotationText, methodOrClass)) as PsiAnnotation
                // Same generic @RequestMapping with other methods: the method array is rewritten,
                // or removed when joinToJavaArray returns null. The annotation is then re-parsed
                // from its own text so that later edits work on a freshly built element.
                currentAnnotation.qualifiedName == "org.springframework.web.bind.annotation.RequestMapping" -> {
                    currentAnnotation.setDeclaredAttributeValue(
                        "method",
                        joinToJavaArray(requestMapping.method) { it.fqn }
                            ?.let { psiElementFactory.createExpressionFromText(it, methodOrClass) })
                    currentAnnotation.replace(psiElementFactory.createAnnotationFromText(currentAnnotation.text, methodOrClass)) as PsiAnnotation
                }
                else -> {
                    // Same shortcut type: any explicit method attribute is dropped and the
                    // annotation is otherwise kept.
                    currentAnnotation.findDeclaredAttributeValue("method")?.delete()
                    currentAnnotation
                }
            }
        }

        // The name goes in as a quoted string literal; an empty name removes the attribute.
        if (requestMapping.name.isNotEmpty()) {
            updatedAnnotation.setDeclaredAttributeValue(
                "name",
                psiElementFactory.createExpressionFromText("\"${requestMapping.name}\"", methodOrClass)
            )
        } else {
            updatedAnnotation.setDeclaredAttributeValue("name", null)
        }

        // A commit returns a new annotation only when it replaced the old one, so the variable is
        // reassigned to keep editing the live element.
        commitArrayAttribute(methodOrClass, updatedAnnotation, requestMapping.consumes, arrayOf("consumes"))?.let { updatedAnnotation = it }
        commitArrayAttribute(methodOrClass, updatedAnnotation, requestMapping.produces, arrayOf("produces"))?.let { updatedAnnotation = it }
        commitArrayAttribute(methodOrClass, updatedAnnotation, requestMapping.params, arrayOf("params"))?.let { updatedAnnotation = it }
        // path and value are aliases. Whichever already holds values is rewritten, otherwise
        // "path" is written.
        commitArrayAttribute(methodOrClass, updatedAnnotation, requestMapping.path, arrayOf("path", "value"))?.let { updatedAnnotation = it }
        commitArrayAttribute(methodOrClass, updatedAnnotation, requestMapping.headers, arrayOf("headers"))?.let { updatedAnnotation = it }

        // Turns the fully qualified names from the generated text into short names, then
        // reformats. Optimizing imports afterwards removes imports left unused, for example after
        // @GetMapping has been replaced.
        javaCodeStyleManager.shortenClassReferences(updatedAnnotation).let {
            codeStyleManager.reformat(it)
        }
        OptimizeImportsProcessor(project, methodOrClass.containingFile).run()
    }

    /**
     * Writes one array attribute and returns the replacement annotation when one was created. It
     * returns null when nothing changed or when the attribute was removed in place, so callers
     * keep their current reference in those cases.
     */
    @Suppress("SameParameterValue")
    private fun commitArrayAttribute(methodOrClass: PsiModifierListOwner,
                                     annotation: PsiAnnotation,
                                     attrValues: List<String>,
                                     attrNames: Array<String>,
                                     needWrapToString: Boolean = true): PsiAnnotation? {
        // Set from inside the any() predicate to the first attribute name that has a non-empty
        // array value, together with that value.
        var currentAttrNameToValue: Pair<String, List<String>>? = null
        // Scans the names in the given order and stops at the first one whose array is non-empty.
        // The !! requires getArrayAttributeValue to return non-null for every probed name.
        if (attrNames.any {
                currentAttrNameToValue = StudioAnnotationUtil.getArrayAttributeValue(annotation, it)!!
                    .takeIf { values -> values.isNotEmpty() }?.let { arrayOfValues ->
                        it to arrayOfValues.toList()
                    }
                currentAttrNameToValue != null
            }) {

            // The comparison is order-sensitive: ["a","b"] against ["b","a"] counts as a change
            // and is rewritten.
            if (currentAttrNameToValue!!.second == attrValues) {
                // Change nothing
                return null
            }
            // The alias already in use is kept, so an annotation written with value stays on
            // value.
            val attrName = currentAttrNameToValue!!.first
            if (attrValues.isNotEmpty()) {

                // Values are quoted as string literals unless the caller passes enum references,
                // as setCrossOrigin does for methods. ["a","b"] becomes {"a", "b"}.
                val newArrayValue = if (needWrapToString) {
                    joinToJavaArray(attrValues) { "\"$it\"" }
                } else {
                    joinToJavaArray(attrValues) { it }
                }
                annotation.setDeclaredAttributeValue(
                    attrName,
                    newArrayValue?.let { psiElementFactory.createExpressionFromText(it, methodOrClass) })

                // Re-parsing the whole annotation from its text yields a consistent element; the
                // caller must switch to this returned instance.
                return annotation.replace(psiElementFactory.createAnnotationFromText(annotation.text, methodOrClass)) as PsiAnnotation
            } else {
                annotation.setDeclaredAttributeValue(attrName, null)
                return null
            }
        } else {
            // With no existing value the first name is used, for example "origins" rather than
            // "value".
            val attrName = attrNames.first()
            if (attrValues.isNotEmpty()) {
                val newArrayValue = if (needWrapToString) {
                    joinToJavaArray(attrValues) { "\"$it\"" }
                } else {
                    joinToJavaArray(attrValues) { it }
                }
                annotation.setDeclaredAttributeValue(
                    attrName,
                    newArrayValue?.let { psiElementFactory.createExpressionFromText(it, methodOrClass) })
                return annotation.replace(psiElementFactory.createAnnotationFromText(annotation.text, methodOrClass)) as PsiAnnotation
            } else {
                // Clears the attribute if it is declared without values.
                annotation.setDeclaredAttributeValue(attrName, null)
                return null
            }
        }
    }

    override fun setResponseStatus(methodOrClass: PsiModifierListOwner, status: String?) {
        val annotation = methodOrClass.getAnnotation("org.springframework.web.bind.annotation.ResponseStatus")
        if (status == null) {
            annotation?.delete()
            return
        }
        if (annotation != null) {
            // Updates whichever of value or code is already present, so an existing code = ...
            // stays on code.
            setAttributeOrAliasValue(annotation, status, "value", "code")
        } else {
            // A new annotation is rendered from a model with the status as a reference parameter,
            // then parsed. It has no context element because its text is fully qualified.
            val annotationModelToAdd = AnnotationModelBuilder("org.springframework.web.bind.annotation.ResponseStatus")
                .add("value", ReferenceParameter(status))
                .build()

            val annotationTextToAdd = JavaAnnotationRenderer()
                .render(annotationModelToAdd)

            val psiAnnotationToAdd = psiElementFactory.createAnnotationFromText(annotationTextToAdd, null)

            // The result of shortening is asserted non-null with !!.
            javaCodeStyleManager.shortenClassReferences(addAnnotation(methodOrClass, psiAnnotationToAdd))!!
        }
    }

    @Suppress("IdentifierGrammar")
    override fun setParamRequired(param: EndpointParam, value: Boolean) {
        // Parameters without an annotation are left untouched.
        val annotation = param.annotation ?: return

        if (value) {
            // Setting required to true deletes the name-value pair (the parent of the value),
            // leaving the annotation's default in effect. False is written explicitly.
            annotation.findDeclaredAttributeValue("required")?.parent?.delete()
        } else {
            annotation.setDeclaredAttributeValue(
                "required",
                psiElementFactory.createExpressionFromText("false", annotation)
            )
        }
    }

    @Suppress("IdentifierGrammar")
    override fun setParamDefaultValue(param: EndpointParam.RequestParam, value: String?) {
        // @RequestParam is assumed when the parameter has no annotation yet.
        val annotationFqn = param.annotation?.qualifiedName ?: "org.springframework.web.bind.annotation.RequestParam"
        // SpringAnnotationUtil sets or clears defaultValue on the parameter's annotation and
        // returns the edited element, which is then shortened and reformatted.
        val resultElement = param.psiParameter?.let { with(SpringAnnotationUtil) { it.setAnnotationValue(annotationFqn, "defaultValue", value) } }
        resultElement?.also { element -> javaCodeStyleManager.shortenClassReferences(element)?.also { codeStyleManager.reformat(it) } }
    }

    override fun setParamName(param: EndpointParam, value: String?) {
        val annotationFqn = param.annotation?.qualifiedName ?: "org.springframework.web.bind.annotation.RequestParam"
        val attributeName = "name"
        // Writes name on the parameter's annotation, defaulting to @RequestParam as above.
        val resultElement = param.psiParameter?.let { with(SpringAnnotationUtil) { it.setAnnotationValue(annotationFqn, attributeName, value) } }
        if (resultElement is PsiAnnotation) {
            val resultValue = resultElement.findAttributeValue(attributeName)

            // A name equal to the parameter's own name is redundant, so it is removed: for a
            // parameter userId, name = "userId" is deleted.
            if (param.psiParameter?.name == resultValue?.let { PsiValueProvider.resolvedValue(it) }) {
                resultElement.findAttributeValue(attributeName)?.parent?.delete()
            }

            javaCodeStyleManager.shortenClassReferences(resultElement).also { codeStyleManager.reformat(it) }
        }
    }

    override fun setParamValidateValue(param: EndpointParam, value: Boolean?) {
        val psiParameter = param.psiParameter
        // The validation annotation's fqn is resolved for the parameter's module.
        val annotationFqn = JavaEeClasses.Validation.Valid.getFqn(project, psiParameter?.module())
        val validateAnn = psiParameter?.getAnnotation(annotationFqn)

        // Only true adds the annotation, and only when it is absent; false and null both delete
        // it.
        if (value == true) {
            if (validateAnn != null) return // Do nothing

            val resultElement = psiParameter?.modifierList?.add(
                psiElementFactory.createAnnotationFromText("@${annotationFqn}",psiParameter)
            )
            resultElement?.also { element -> javaCodeStyleManager.shortenClassReferences(element).also { codeStyleManager.reformat(it) } }
        } else {
            validateAnn?.delete()
        }
    }

    override fun setParamAnnotation(param: EndpointParam, annotationFqn: String?) {
        val psiParameter = param.psiParameter ?: return

        // Returns early if the requested annotation is already there, so any other
        // request-parameter annotations on it also stay.
        if (annotationFqn != null && psiParameter.hasAnnotation(annotationFqn)) return

        // Every known request-parameter annotation is stripped before the new one is added; a null
        // fqn just strips them.
        SpringClasses.ControllerAnnotations.requestParamAnnotations.forEach {
            psiParameter.getAnnotation(it)?.delete()
        }

        annotationFqn?.also {
            val resultElement = psiParameter.modifierList!!.add(
                psiElementFactory.createAnnotationFromText("@$annotationFqn", psiParameter)
            )
            resultElement.let { element -> javaCodeStyleManager.shortenClassReferences(element).also { codeStyleManager.reformat(it) } }
        }
    }

    override fun setTemporalFormatAttribute(param: EndpointParam, attributeName: String, value: String?) {
        // Edits @DateTimeFormat through the same set-or-clear helper as the default-value path.
        val resultElement = param.psiParameter?.let { with(SpringAnnotationUtil) { it.setAnnotationValue("org.springframework.format.annotation.DateTimeFormat", attributeName, value) } }
        resultElement?.also { element -> javaCodeStyleManager.shortenClassReferences(element)?.also { codeStyleManager.reformat(it) } }
    }

    override fun setNumberFormatAttribute(param: EndpointParam, attributeName: String, value: String?) {
        // Same as the temporal format path, but on @NumberFormat.
        val resultElement = param.psiParameter?.let { with(SpringAnnotationUtil) { it.setAnnotationValue("org.springframework.format.annotation.NumberFormat", attributeName, value) } }
        resultElement?.also { element -> javaCodeStyleManager.shortenClassReferences(element)?.also { codeStyleManager.reformat(it) } }
    }

    override fun setCrossOrigin(methodOrClass: PsiModifierListOwner, crossOrigin: CrossOrigin?) {
        // Looks up only @CrossOrigin on the given class or method.
        val existingAnnotation = methodOrClass.getAnnotation("org.springframework.web.bind.annotation.CrossOrigin")

        if (crossOrigin == null) {
            existingAnnotation?.delete()
            return
        }

        // Reuses the existing annotation or adds a fresh fully qualified one, and gives up if
        // adding fails.
        val psiAnnotation = existingAnnotation ?: methodOrClass.addAnnotationText("@org.springframework.web.bind.annotation.CrossOrigin") ?: return

        var updatedAnnotation: PsiAnnotation = psiAnnotation

        // origins and value are aliases, handled in the same way as path and value in request
        // mappings.
        commitArrayAttribute(methodOrClass, updatedAnnotation, crossOrigin.origins, arrayOf("origins", "value"))
            ?.let { updatedAnnotation = it }

        commitArrayAttribute(methodOrClass, updatedAnnotation, crossOrigin.originPatterns, arrayOf("originPatterns"))
            ?.let { updatedAnnotation = it }

        commitArrayAttribute(methodOrClass, updatedAnnotation, crossOrigin.allowedHeaders, arrayOf("allowedHeaders"))
            ?.let { updatedAnnotation = it }

        commitArrayAttribute(methodOrClass, updatedAnnotation, crossOrigin.exposedHeaders, arrayOf("exposedHeaders"))
            ?.let { updatedAnnotation = it }

        // Methods are written as unquoted enum references built from each method's fqn.
        crossOrigin.methods.map { it.fqn }.let { methodNames ->
            commitArrayAttribute(methodOrClass, updatedAnnotation, methodNames, arrayOf("methods"), false)
                ?.let { updatedAnnotation = it }
        }

        // allowCredentials is written as a string literal; an empty string removes it.
        if (crossOrigin.allowCredentials.isNotEmpty()) {
            updatedAnnotation.setDeclaredAttributeValue(
                "allowCredentials",
                psiElementFactory.createExpressionFromText("\"${crossOrigin.allowCredentials}\"", methodOrClass)
            )
        } else {
            updatedAnnotation.setDeclaredAttributeValue("allowCredentials", null)
        }

        if (crossOrigin.maxAge != null) {
            // maxAge is inserted as bare expression text, so 3600 becomes the numeric literal
            // 3600.
            updatedAnnotation.setDeclaredAttributeValue(
                "maxAge",
                psiElementFactory.createExpressionFromText("${crossOrigin.maxAge}", methodOrClass)
            )
        } else {
            updatedAnnotation.setDeclaredAttributeValue("maxAge", null)
        }
        // Only shortens names here; unlike setRequestMapping there is no reformat or import
        // optimization.
        javaCodeStyleManager.shortenClassReferences(updatedAnnotation)
    }

    override fun setCaching(method: PsiMethod, caching: Caching?) {
        // The existing Cache-Control header call in the method body, if the parser finds one.
        val existingMethodCall: UCallExpression? = controllerParser.getCachingAddingMethodCall(method)

        if (caching == null) {
            // A null caching model deletes the source element of the existing call.
            existingMethodCall?.sourcePsi?.delete()
        } else {
            val cachingParamsString: String = generateCachingParamsString(caching)

            // Reuses the method's response parameter when present, otherwise adds one named
            // "response" of the module's HttpServletResponse type.
            val getParameter = controllerParser.getHttpServletResponseParameter(method)

            val parameterElement = getParameter
                    ?: TemplateHelper.getInstance(method)?.addParameterToMethodSignature(
                        method,
                        "response",
                        JavaEeClasses.Servlet.Http.HttpServletResponse.getFqn(
                            project,
                            method.module()
                        )
                    ) as PsiParameter
            // Builds a statement such as response.addHeader("Cache-Control", params); using the
            // actual parameter name.
            val methodFromText = psiElementFactory.createStatementFromText(
                "${parameterElement.name}.addHeader(\"Cache-Control\",$cachingParamsString);",
                method
            )

            // A missing call is appended through TemplateHelper. An existing one has its enclosing
            // expression statement replaced, so the header is never added twice.
            if (existingMethodCall == null) {
                TemplateHelper.getInstance(parameterElement)?.addExpressionToMethodBody(methodFromText, method)
            } else {
                val expressionList = PsiTreeUtil.getParentOfType(
                    existingMethodCall.sourcePsi,
                    PsiExpressionStatement::class.java,
                    true
                )
                expressionList?.replace(methodFromText)
            }
        }
    }

    /**
     * Writes the value to the first listed attribute the annotation has, falling back to the first
     * name. The value is parsed as an expression, not quoted.
     */
    private fun setAttributeOrAliasValue(annotation: PsiAnnotation, value: String, vararg attributeNames: String) {
        val valueExpression = psiElementFactory.createExpressionFromText(value, null)

        val attr = attributeNames.find { annotation.hasAttribute(it) }

        if (attr != null) {
            annotation.setDeclaredAttributeValue(attr, valueExpression)
        } else {
            annotation.setDeclaredAttributeValue(attributeNames[0], valueExpression)
        }
    }

    /**
     * Inserts the annotation after the last existing annotation so annotations stay grouped; if
     * there are none, it goes before the first child of the modifier list.
     */
    private fun addAnnotation(owner: PsiModifierListOwner,
                              annotation: PsiAnnotation): PsiAnnotation {

        val modifierList = owner.modifierList
        val lastAnnotation = modifierList?.children?.lastOrNull { it is PsiAnnotation }

        // The result of whichever insertion branch runs is cast to PsiAnnotation.
        return when {
            modifierList == null -> {
                null
            }
            lastAnnotation != null -> {
                modifierList.addAfter(annotation, lastAnnotation)
            }
            else -> {
                modifierList.addBefore(annotation, modifierList.firstChild)
            }
        } as PsiAnnotation
    }

    /**
     * Returns null when every element's string is empty, which includes an empty list because
     * all() is true on empty input. Callers pass null to setDeclaredAttributeValue to remove the
     * attribute. [""] gives null; [GET] gives {GET}.
     */
    private fun <T> joinToJavaArray(
        list: List<T>,
        transform: (T) -> CharSequence = { it.toString() }
    ): String? {
        if (list.map { it.toString() }.all(String::isEmpty))
            return null
        return list.joinToString(", ", "{", "}", transform = transform)
    }

    private fun getRequestMappingAnnotation (methods: List<RequestMethod>, isPsiClass: Boolean): RequestMappingAnnotation {
        val fqn = when (methods.size) {
            1 -> {
                val method = methods.single()
                SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap.find { it.second == method}?.first
            }
            else -> null
        }
        return if (fqn != null && !isPsiClass) {
            RequestMappingAnnotation(fqn, "@$fqn")
        } else {
            val methodParameter = when (methods.isNotEmpty()) {
                true -> methods.joinToString(",", "method = {", "}") { it.fqn }
                false -> ""
            }
            RequestMappingAnnotation("org.springframework.web.bind.annotation.RequestMapping", "@org.springframework.web.bind.annotation.RequestMapping($methodParameter)")
        }
    }

}
