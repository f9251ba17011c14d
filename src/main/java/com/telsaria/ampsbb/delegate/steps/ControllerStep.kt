/*
 * Adapts one controller delegation model into Spring MVC annotations and return-type transformers,
 * then reports request-mapping conflicts. delegate() looks up the mutable method model that
 * belongs to methodModel in the shared MutableDelegateContext and changes it in place by adding
 * modifiers, annotations and transformers. The return type is handled first (Resource,
 * @ResponseBody, Page to PagedModel, ResponseEntity). After that come the request-mapping
 * annotation and the per-parameter annotations. Last, the mapping is checked against methods
 * already in the target class and against the other selected delegation methods, and the messages
 * come back as one preview.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.ed.JpaAnnotationHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.isSpringConfiguration
import com.telsaria.ampjpb.util.isVoidOrUnit
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.MutableParamDelegationTypeModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationParameterModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.ValidationResultPreview
import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.telsaria.ampsbb.delegate.model.psi.ExceptionDescriptor
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.SpecificationFilterTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.toJavaType
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampsbb.delegate.resultType

/**
 * Holds the controller-specific settings. mutableContext supplies the mutable counterparts of the
 * models, keyed by the read-only models.
 */
class ControllerStep(
        override val mutableContext: MutableDelegateContext,
        val methodModel: ControllerDelegationMethodModel
) : DelegateStep {

    /**
     * Returns an empty list when no mutable model is registered for methodModel or the target is
     * not a PsiDelegateClass. Otherwise it returns exactly one ValidationResultPreview carrying
     * zero, one or two conflict messages.
     */
    override fun delegate(): List<DelegateStep.Preview> {
        val module = mutableContext.context.module
        val project = module.project
        val mutableMethodModel = mutableContext.methodModels[methodModel]
                ?: return emptyList()

        val target = mutableContext.context.target?.element as? PsiDelegateClass ?: return emptyList()
        val isRestController = SpringAnnotationUtil.isAnnotatedByInheritance(
                target.psiClass,
                "org.springframework.web.bind.annotation.RestController"
        )

        val returnTypeModel = mutableMethodModel.returnTypeModel
        // The result type from resultType() wins when present; otherwise the declared wrapped
        // PsiType is used, and it may be null.
        val returnType = returnTypeModel.resultType() ?: returnTypeModel.type?.type

        // The comparison is on exact canonical text, so a parameterized or differently named type
        // does not take this branch.
        if (returnType?.canonicalText == "org.springframework.core.io.Resource") {
            (mutableContext.context.target?.element as? PsiDelegateClass)?.psiClass
                ?.let { addFileReturnTransformer(project, mutableMethodModel, it) }
            // The Resource conversion can throw IOException, so the generated method records it
            // among its modifiers.
            mutableMethodModel.modifiers.add(ExceptionDescriptor("java.io.IOException"))
        }
        // additionally check '@RestController'
        // no need to add @ResponseBody for void method
        if (returnType != null && !isRestController && !returnType.isVoidOrUnit()) {
            val annotation = AnnotationDescriptor("org.springframework.web.bind.annotation.ResponseBody")
            mutableMethodModel.returnTypeModel.modifiers.add(annotation)
        }

        // add page to pagedModel transformation
        returnType?.toJavaType(project)?.let {
            // This is a prefix test on canonical text, so Page<Foo> passes. PagedModel must be on
            // the module's libraries, and no configuration may already select VIA_DTO page
            // serialization.
            val needToConvertPageToPagedModel = it.canonicalText.startsWith("org.springframework.data.domain.Page") &&
                    module.isPagedModelAvailable() && !module.hasPageSerializationViaDto()

            if (needToConvertPageToPagedModel
                    && it is PsiClassType) {
                // The transformer is added only when a mapping expression could be generated;
                // otherwise the Page type is left as it is.
                val transformFromPageToPagedModel = it.transformFromPageToPagedModel(target, project)
                if (transformFromPageToPagedModel != null) {
                    returnTypeModel.transformers.add(transformFromPageToPagedModel)
                }
            }
        }
        // This runs after the Page transformer is added, so any ResponseEntity transformer comes
        // after it in the transformers list.
        if (methodModel.useResponseEntity) updateTypeToResponseEntity(project, mutableMethodModel, target.psiClass)
        requestMappingAnnotationDescriptor()?.let { mutableMethodModel.modifiers.add(it) }
        // Each controller parameter gets its binding annotations on its own mutable parameter
        // model.
        methodModel.controllerParams().forEach { updateControllerParamModel(module, mutableMethodModel, it) }
        val result = mutableListOf<ValidationInfo>()
        // Both checks always run, and each adds at most one message.
        alreadyHasSameMappingInTarget(mutableContext)?.let { result.add(it) }
        alreadyHasSameMappingInModel(mutableContext)?.let { result.add(it) }
        return listOf(ValidationResultPreview(methodModel, result))
    }

    /**
     * Acts only when the return type model wraps a PsiTypeWrapper. The target is Resource, or
     * ResponseEntity<Resource> when useResponseEntity is set. If the mapper service or the
     * expression is missing, nothing is added.
     */
    private fun addFileReturnTransformer(project: Project, mutableMethodModel: MutableDelegationMethodModel, context: PsiElement) {
        (mutableMethodModel.returnTypeModel.type as? PsiTypeWrapper)?.apply {
            val targetType: PsiClassType =
                if (methodModel.useResponseEntity)
                    wrapWithResponseEntity(project, resourceType(project))
                else
                    resourceType(project)

            val generateMappingExpression = MapperExpressionService.getInstance(context)
                ?.generateMappingExpression(mutableContext, this.type, targetType, ExpressionScope.CONTROLLER_FILE)
            generateMappingExpression?.let { mutableMethodModel.returnTypeModel.transformers.add(it) }
        }
    }

    /**
     * Resolves Resource by name across the whole project scope, libraries included.
     */
    private fun resourceType(project: Project): PsiClassType =
        PsiType.getTypeByName(
            "org.springframework.core.io.Resource",
            project,
            GlobalSearchScope.allScope(project)
        )

    /**
     * Builds the ResponseEntity type name from the wrapped type's canonical text and then resolves
     * it the same way as resourceType.
     */
    private fun wrapWithResponseEntity(project: Project, psiType: PsiType): PsiClassType =
        PsiType.getTypeByName(
            SpringClasses.Response.wrapWithResponseEntity(psiType.canonicalText),
            project,
            GlobalSearchScope.allScope(project)
        )

    /**
     * Find controller methods with same path and same method
     */
    private fun alreadyHasSameMappingInTarget(mutableContext: MutableDelegateContext): ValidationInfo? {
        val project = mutableContext.context.project
        val controllerParser = project.service<ControllerParser>()
        // Without a resolvable target class or class name there is nothing to compare, so no
        // message is produced.
        val targetPsiClass = mutableContext.context.target?.element?.asPsiDelegate()?.psiClass
            ?: return null
        val targetPsiClassName = targetPsiClass.name ?: return null
        // Methods that have no request mapping are dropped before comparing.
        val paths = targetPsiClass.methods.mapNotNull { controllerParser.getRequestMapping(it) }
        val path = modelPath()
        if (paths.any { it.hasSamePathSignature(path) }) {
            // A blank path gets its own message, because there is no path text to quote.
            return if (path.isBlank())
                ValidationInfo(SpringBundle.message("method.with.empty.mapping.path.exist.in.class", targetPsiClassName))
            else
                ValidationInfo(SpringBundle.message("method.with.same.mapping.path.exist.in.class", path, targetPsiClassName))
        }
        return null
    }

    /**
     * There is a conflict only when the path, at least one HTTP method and the full set of
     * request-param names all match. Example: an existing GET "users" with param page conflicts
     * with a model GET "/users" whose only RequestParam is page, because "/$it" equals "/users".
     * Adding a second RequestParam, size, breaks the match because the counts differ.
     */
    private fun RequestMapping.hasSamePathSignature(modelPath: String): Boolean {
        if (!path.any { it == modelPath || "/$it" == modelPath || it == "/$modelPath" }) {
            return false
        }
        if (!method.containsRequestMethod(methodModel.requestMethods)) {
            return false
        }

        val targetParams =
            methodModel.controllerParams().filter { it.requestType == RequestParameterType.RequestParam }
        if (methodSignatureRequestParams.size != targetParams.size) {
            return false
        }
        // Existing parameter names are matched against the model's alias, or its name when no
        // alias is set.
        return methodSignatureRequestParams.all { param -> targetParams.any { it.aliasOrName == param.name } }
    }

    /**
     * Find other delegation methods with same path and same method
     */
    private fun alreadyHasSameMappingInModel(mutableContext: MutableDelegateContext): ValidationInfo? {
        // The model itself is excluded by equality, so it never conflicts with itself.
        val others = mutableContext.selectedMethods.filter { it != methodModel }
        // Only the first clashing model is reported, even if several clash.
        val existsModel = others.firstOrNull { hasSamePathAndMethod(it, methodModel) }
        return existsModel?.let {
            val path = modelPath()
            val methodName = existsModel.method.name
            return if (path.isBlank())
                ValidationInfo(SpringBundle.message("method.with.empty.mapping.path.exist.in.delegated.method", methodName))
            else
                ValidationInfo(
                    SpringBundle.message("method.with.same.mapping.path.exist.in.delegated.method", path, methodName)
                )
        }
    }

    /**
     * A null path becomes "". Each backslash is doubled, so a\b becomes a\\b, which lets the text
     * sit inside a quoted annotation value.
     */
    private fun modelPath(): String {
        return methodModel.path
            ?.replace("\\", "\\\\")
            ?: ""
    }

    /**
     * Models that are not controller models never conflict. Paths are compared raw, with no slash
     * normalization, so "users" and "/users" count as different here. Request params are matched
     * on aliasOrName on both sides.
     */
    private fun hasSamePathAndMethod(
        methodModel: DelegationMethodModel,
        targetControllerModel: ControllerDelegationMethodModel
    ): Boolean {
        val controllerModel = methodModel as? ControllerDelegationMethodModel ?: return false
        if (controllerModel.path != targetControllerModel.path)
            return false
        if (!controllerModel.requestMethods.containsRequestMethod(targetControllerModel.requestMethods))
            return false

        val params = controllerModel.controllerParams()
            .filter { it.requestType == RequestParameterType.RequestParam }
        val targetParams = targetControllerModel.controllerParams()
            .filter { it.requestType == RequestParameterType.RequestParam }

        if (params.size != targetParams.size)
            return false

        return params.all { p -> targetParams.any { t -> t.aliasOrName == p.aliasOrName } }

    }

    /**
     * True when the two collections share at least one method; an empty collection on either side
     * gives false.
     */
    private fun Collection<RequestMethod>.containsRequestMethod(requestMethods: Collection<RequestMethod>): Boolean {
        return this.any { requestMethods.contains(it) }
    }

    private fun updateControllerParamModel(
        module: Module,
        mutableMethodModel: MutableDelegationMethodModel,
        controllerParam: ControllerDelegationParameterModel
    ) {
        val project = module.project
        val paramMutableModel =
            mutableMethodModel.paramsModels[controllerParam]
        addParameterObjectAnnotation(controllerParam, module, paramMutableModel)
        // None adds no binding annotation, but @Valid can still be applied below.
        val requestMappingAnnotationFqn = when (controllerParam.requestType) {
            RequestParameterType.RequestParam -> "org.springframework.web.bind.annotation.RequestParam"
            RequestParameterType.RequestBody -> "org.springframework.web.bind.annotation.RequestBody"
            RequestParameterType.PathVariable -> "org.springframework.web.bind.annotation.PathVariable"
            RequestParameterType.RequestHeader -> "org.springframework.web.bind.annotation.RequestHeader"
            RequestParameterType.RequestPart -> "org.springframework.web.bind.annotation.RequestPart"
            RequestParameterType.ModelAttribute -> "org.springframework.web.bind.annotation.ModelAttribute"
            RequestParameterType.None -> null
        }

        requestMappingAnnotationFqn?.let {
            val paramAnnotation = AnnotationDescriptor(it)
            // required=false is written only for optional parameters and never for
            // @ModelAttribute.
            if (controllerParam.requestType != RequestParameterType.ModelAttribute && !controllerParam.required) {
                paramAnnotation.params["required"] = "false"
            }
            // With no other attribute, the alias goes under the null key, which is the default
            // value, giving @RequestParam("q"). If required=false is already present, it uses name
            // instead, giving @RequestParam(required = false, name = "q").
            if (controllerParam.alias != null && controllerParam.requestType.canHaveAlias) {
                @Suppress("NAME_SHADOWING")
                val name =
                    if (paramAnnotation.params.isEmpty()) null
                    else "name"
                paramAnnotation.params[name] = "\"${controllerParam.alias!!}\""
            }
            paramMutableModel?.modifiers?.run { add(paramAnnotation) }
        }

        // The @Valid class name comes from JavaEeClasses for this project and module.
        if (controllerParam.validate && paramMutableModel != null) {
            paramMutableModel.modifiers
                ?.add(AnnotationDescriptor(JavaEeClasses.Validation.Valid.getFqn(project, module)))
        }
    }

    private fun addParameterObjectAnnotation(
        controllerParam: ControllerDelegationParameterModel,
        module: Module,
        paramMutableModel: MutableParamDelegationTypeModel?
    ) {
        val project = module.project
        val isPageable =
            controllerParam.resultType?.type?.canonicalText == "org.springframework.data.domain.Pageable"
        val isSpecificationFilter =
            controllerParam.resultType is SpecificationFilterTypeWrapper

        if ((isPageable || isSpecificationFilter)
                && HProjectUtils.isClassAvailableInLibraries(project, module, "org.springdoc.core.annotations.ParameterObject")
                && paramMutableModel != null) {
            paramMutableModel.modifiers
                ?.add(AnnotationDescriptor("org.springdoc.core.annotations.ParameterObject"))

        }
    }

    /**
     * Returns null when no HTTP method is chosen. A non-blank path gets a leading slash, so
     * "users" becomes "/users".
     */
    private fun requestMappingAnnotationDescriptor(): AnnotationDescriptor? {
        if (methodModel.requestMethods.isEmpty()) return null
        val mappingPath = modelPath().run { if (isNotBlank() && !startsWith("/")) "/$this" else this }


        // A shortcut annotation is used only when exactly one method is chosen and the map lists
        // that method. Example: [GET] with "users" gives the mapped annotation with value
        // "/users", while [GET, POST] falls through to @RequestMapping.
        SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap
            .firstOrNull { (_, method) -> methodModel.requestMethods.size == 1 && methodModel.requestMethods.contains(method) }
            ?.let { pair ->
                val annotation = AnnotationDescriptor(pair.first)
                // a null key stands for the annotation's default value
                if (mappingPath.isNotBlank()) {
                    annotation.params[null] = "\"$mappingPath\""
                }
                return annotation
            }

        val annotation = AnnotationDescriptor("org.springframework.web.bind.annotation.RequestMapping")
        // The method attribute receives the list of constant names from each RequestMethod's fqn.
        annotation.params["method"] = methodModel.requestMethods.map { it.fqn }
        if (mappingPath.isNotBlank()) {
            annotation.params["path"] = "\"$mappingPath\""
        }
        return annotation
    }

    /**
     * Returns early when there is no result type or it is already ResponseEntity, so the type is
     * never wrapped twice. Otherwise it adds a RESPONSE_ENTITY-scoped transformer to the raw
     * ResponseEntity type.
     */
    private fun updateTypeToResponseEntity(
        project: Project,
        mutableMethodModel: MutableDelegationMethodModel,
        context: PsiElement
    ) {
        val returnTypeModel = mutableMethodModel.returnTypeModel
        val returnType = returnTypeModel.resultType() ?: return
        if (Fqn.ofType(returnType).externalFullName == "org.springframework.http.ResponseEntity") {
            return
        }
        val generateMappingExpression = MapperExpressionService.getInstance(context)
            ?.generateMappingExpression(
                mutableContext, returnType,
                "org.springframework.http.ResponseEntity".toPsiType(project),
                ExpressionScope.RESPONSE_ENTITY
            )
        generateMappingExpression?.let { returnTypeModel.transformers.add(it) }
    }

    private fun Module.isPagedModelAvailable(): Boolean {
        return HProjectUtils.isClassAvailableInLibraries(this.project, this, "org.springframework.data.web.PagedModel")
    }

    private fun Module.hasPageSerializationViaDto(): Boolean {
        val moduleScope = this.getModuleScope()
        val project = this.project
        val classes =
            JpaAnnotationHelper.findAnnotatedClasses("org.springframework.data.web.config.EnableSpringDataWebSupport", moduleScope, project)
                ?: return false

        return classes.asSequence()
            .filter(PsiClass::isSpringConfiguration)
            .mapNotNull { AnnotationUtil.findAnnotation(it, "org.springframework.data.web.config.EnableSpringDataWebSupport") }
            .any { StudioAnnotationUtil.getEnumStringValue(it, "pageSerializationMode") == "VIA_DTO" }
    }

    /**
     * Maps raw Page to PagedModel of the first type argument, parsing the type text in the context
     * of the target class. For Page<UserDto>, the target is PagedModel<UserDto>.
     */
    private fun PsiClassType.transformFromPageToPagedModel(
        target: PsiDelegateClass,
        project: Project
    ): MappingExpressionResult? {
        val genericType = this.parameters.firstOrNull()?.canonicalText
        return MapperExpressionService.getInstance(target.psiClass)?.generateMappingExpression(
            mutableContext,
            "org.springframework.data.domain.Page".toPsiType(project),
            JavaPsiFacade.getInstance(project).parserFacade
                .createTypeFromText("org.springframework.data.web.PagedModel<$genericType>", target.psiClass),
            ExpressionScope.TYPE_MAPPING
        )
    }
}
