package com.telsaria.ampsbb.delegate.controller

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.pojo.PojoBeanUtils.Companion.isPojo
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.controller.AbstractControllerGenerator
import com.telsaria.ampsbb.controller.AbstractControllerView
import com.telsaria.ampsbb.controller.rest.RestControllerView
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.DelegateMethodComponent
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableParamDelegationTypeModel
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.bean.BeanDelegateClass
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.psi.CrudEntityIdTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.CrudUpdateDtoTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.ExceptionDescriptor
import com.telsaria.ampsbb.delegate.model.psi.JsonNodePatchEntityTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationParameterModel
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.delegate.service.ServiceDelegateClass
import com.telsaria.ampsbb.delegate.steps.AutowireBeanStep
import com.telsaria.ampsbb.delegate.steps.ControllerParamTransformerStep
import com.telsaria.ampsbb.delegate.steps.ControllerStep
import com.telsaria.ampsbb.delegate.steps.CrudEntityIdStep
import com.telsaria.ampsbb.delegate.steps.CrudUpdateDtoStep
import com.telsaria.ampsbb.delegate.steps.DelegatePsiMethodStep
import com.telsaria.ampsbb.delegate.steps.ImplementMethodsInInterfaceStep
import com.telsaria.ampsbb.delegate.steps.JsonNodePatchStep
import com.telsaria.ampsbb.delegate.steps.ParamTransformerStep
import com.telsaria.ampsbb.delegate.steps.ReturnTypeTransformerStep
import com.telsaria.ampsbb.delegate.steps.WindowPageStep
import com.telsaria.ampsbb.delegate.steps.methodgenerator.DelegateMethodGenerator
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.telsaria.ampsbb.delegate.type.loader.MultipartTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.ResourceTypeLoader
import com.telsaria.ampsbb.delegate.ui.DelegateClassSettingsComponent
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.msg.SpringBundle.message
import com.telsaria.ampsbb.service.ControllerSearcher
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringClassNameUtil.getPrefixName
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.dialog
import org.jetbrains.uast.UFile
import org.jetbrains.uast.toUElement
import java.util.Locale
import javax.swing.JComponent

/**
 * Makes controllers available to smart delegation as targets only. delegateElement and
 * elementCreator produce nothing for the source side, and isAcceptedAsSource rejects every class.
 * delegationSteps builds the ordered step list. When a service proxy is chosen, the service-side
 * modification steps run while that list is being built.
 */
class ControllerDelegateExtension : PsiClassSmartDelegationExtension() {

    companion object {
        /**
         * Kept in the companion so every extension instance returns this same group object through
         * group.
         */
        val GROUP: ElementGroup = ElementGroup("Controllers", 400)
    }

    override val group: ElementGroup = GROUP

    override val delegateClass: Class<ControllerDelegateClass> = ControllerDelegateClass::class.java

    /**
     * Wraps an element only when it is a PsiClass, it is requested as a target, and
     * ControllerSearcher recognises it as a controller. Every other element, and every source
     * request, yields null.
     */
    override fun delegateElement(element: Any, isTarget: Boolean): DelegateElement? {
        val pc = element as? PsiClass ?: return null
        if (!isTarget) {
            return null
        }
        return if (ControllerSearcher.isController(pc)) {
            ControllerDelegateClass(pc)
        } else {
            null
        }
    }

    /**
     * Queries controllers in the module's own scope; searchInLibraries and isTarget do not affect
     * the result. It keeps only classes that pass canBeTargetClass and wraps each in a
     * ControllerDelegateClass.
     */
    override fun loadCandidates(
        context: DelegationContext,
        searchInLibraries: Boolean,
        isTarget: Boolean
    ): List<DelegateElement> {
        return BeanSearch.getInstance(context.module.project).queryControllers(context.module.moduleScope)
            .filter { it.canBeTargetClass() }
            .map { ControllerDelegateClass(it) }.toList()
    }

    override fun isAcceptedAsSource(targetClass: Class<out DelegateElement>): Boolean = false

    /**
     * Offers at most one creator. Web MVC is checked first, so when both stacks are present the
     * creator gets isMvcAvailable = true. WebFlux alone gives false, and neither gives an empty
     * list, so no create option appears.
     */
    override fun elementCreator(context: DelegationContext, isTarget: Boolean): List<SmartDelegationExtension.DelegateElementCreator> {
        if (isTarget.not()) {
            return emptyList()
        }
        return when {
            hasDeclaredWebMvcDependency(context) -> listOf(ControllerCreator(context, true))
            hasDeclaredWebFluxDependency(context) -> listOf(ControllerCreator(context, false))
            else -> emptyList()
        }
    }

    private fun hasDeclaredWebMvcDependency(context: DelegationContext): Boolean {
        // The scope covers the module with its dependencies and libraries; the false argument
        // leaves out test scope.
        return HProjectUtils.isSpringWebMvcAvailable(
            context.project,
            context.module.getModuleWithDependenciesAndLibrariesScope(false)
        )
    }

    private fun hasDeclaredWebFluxDependency(context: DelegationContext): Boolean {
        return HProjectUtils.isSpringWebFluxAvailable(
            context.project,
            context.module.getModuleWithDependenciesAndLibrariesScope(false)
        )
    }

    /**
     * Only the target side has a settings panel; the source side gets null.
     */
    override fun settingsPanel(state: DelegateDialogState, isTarget: Boolean): DelegateClassSettingsComponent? {
        return if (isTarget) {
            ControllerTargetSettingsComponent(state)
        } else {
            null
        }
    }

    /**
     * Adds one loader to the inherited list, and only for psi-backed type models. Parameter models
     * get a MultipartTypeLoader, and any other psi type model, such as the return type model built
     * in createDelegationMethodModel, gets a ResourceTypeLoader. Non-psi models keep the base list
     * unchanged.
     */
    override fun typeLoaders(context: DelegationContext, typeModel: DelegationTypeModel): List<TypeLoader> {
        return super.typeLoaders(context, typeModel).toMutableList().apply {
            (typeModel as? PsiDelegationTypeModel)?.let {
                if (typeModel is DelegationParamModel) {
                    add(MultipartTypeLoader(context, it.originalType))
                } else {
                    add(ResourceTypeLoader(context, it.originalType))
                }
            }
        }
    }

    /**
     * Expects a PsiClassDelegateMethod, because the method is cast before its return type is
     * wrapped. The request methods must be filled before the parameter loop, because isRequestBody
     * reads them.
     */
    override fun createDelegationMethodModel(context: DelegationContext, method: DelegateMethod): DelegationMethodModel {
        val controllerMethodModel = ControllerDelegationMethodModel(
            method as PsiClassDelegateMethod,
            PsiDelegationTypeModel(OriginalPsiTypeWrapper(method.returnPsiType))
        )
        // Takes the first ControllerDelegateModel among the target's models. When there is no
        // target or no such model, useResponseEntity keeps its default and named parameters are
        // off.
        val controllerModel = context.target?.models
            ?.filterIsInstance(ControllerDelegateModel::class.java)
            ?.firstOrNull()
        controllerModel?.let {
            controllerMethodModel.useResponseEntity = it.useResponseEntity
        }
        // A name such as "saveUser" adds POST. A name matching no prefix, such as "process", falls
        // through to the GET default below, so every model ends up with at least one request
        // method.
        suggestRequestMethod(controllerMethodModel.method)?.let {
            controllerMethodModel.requestMethods.add(it)
        }
        if (controllerMethodModel.requestMethods.isEmpty()) {
            controllerMethodModel.requestMethods.add(RequestMethod.GET)
        }
        val aliasParamName = controllerModel?.useNamedParameters ?: false
        val params = controllerMethodModel.controllerParams()
        // Each parameter is classified first. Required stays true only if it already was and the
        // parameter is not predefined (type None). With named parameters enabled, the alias is set
        // to resultName.
        params.forEach { paramModel ->
            paramModel.requestType = getRequestParameterType(paramModel, context, controllerMethodModel)
            paramModel.required = paramModel.required && RequestParameterType.None != paramModel.requestType
            if (aliasParamName) {
                paramModel.alias = paramModel.resultName
            }
            // Validation is considered only for POJO parameters of psi methods, and only when a
            // Hibernate or Jakarta validator is available in the module.
            if (isEntity(context.project, controllerMethodModel.method, paramModel) &&
                HProjectUtils.isHibernateOrJakartaValidatorSupport(context.project, context.module)
            ) {
                val type = paramModel.originalType.type
                val entityPsi: EntityPsi? = PsiHelper.getEntityPsi(
                    type,
                    method.psiMethod.project
                )
                // Validate only entities that declare at least one constraint
                paramModel.validate = entityPsi?.model?.attributes?.any { attribute ->
                    val entityAttribute = attribute as EntityAttribute
                    entityAttribute.constraints.isNotEmpty()
                } == true
            }
        }
        // More than one path variable: pass them all as request params instead
        val pathVariables = params.filter { it.requestType == RequestParameterType.PathVariable }
        // For example, findByIdAndVersion(id: Long, version: Int) first marks both primitives as
        // PathVariable. Because that makes two, both become RequestParam and the path below is
        // empty.
        if (pathVariables.size > 1) {
            pathVariables.forEach {
                it.requestType = RequestParameterType.RequestParam
            }
        }
        // Built after the demotion above, so the path holds at most one "{…}" segment. With no
        // path variable it is the empty string. If aliasOrName gives "userId", the path is
        // "{userId}".
        controllerMethodModel.path = params
            .filter { it.requestType == RequestParameterType.PathVariable }
            .joinToString(separator = "/") { "{${it.aliasOrName}}" }
        return controllerMethodModel
    }

    /**
     * The order of the checks decides the type. Predefined parameters come first, so they never
     * become a body. The body check precedes the primitive check. Everything left, including POJOs
     * on GET methods, becomes RequestParam.
     */
    private fun getRequestParameterType(
        param: ControllerDelegationParameterModel,
        context: DelegationContext,
        model: ControllerDelegationMethodModel
    ): RequestParameterType = when {
        param.isPredefined(context.project) -> RequestParameterType.None
        isRequestBody(context.project, model.method, param, model) -> RequestParameterType.RequestBody
        param.isPrimitive(context.project) -> RequestParameterType.PathVariable
        else -> RequestParameterType.RequestParam
    }

    private fun isRequestBody(
        project: Project,
        method: DelegateMethod,
        param: PsiDelegationParameterModel,
        model: ControllerDelegationMethodModel
    ): Boolean {
        // If GET is among several request methods, no parameter becomes a body.
        val isGetRequest = RequestMethod.GET in model.requestMethods
        return !isGetRequest && isEntity(project, method, param)
    }

    override fun methodPanel(state: DelegateDialogState): DelegateMethodComponent {
        return ControllerDelegateMethodComponent(state)
    }

    /**
     * Returns no steps unless both source and target are set, and both elements must be
     * PsiDelegateClass instances. In the service branch, sourceClass is switched, so later steps
     * call the service instead of the original source.
     */
    override fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep> {
        val context = mutableContext.context
        val source = context.source ?: return emptyList()
        val target = context.target ?: return emptyList()
        var sourceClass = (source.element as PsiDelegateClass).psiClass
        val targetClass = (target.element as PsiDelegateClass).psiClass
        val result = mutableListOf<DelegateStep>()
        val controllerModel = target.models
            .filterIsInstance(ControllerDelegateModel::class.java)
            .firstOrNull()
        // The service proxy is used only when it is enabled and a service class is chosen; the
        // non-null assertions below rely on this check.
        val useService = controllerModel?.useServiceProxy == true && controllerModel.serviceClass != null
        val methodModels = mutableContext.selectedMethods
        if (useService) {
            val serviceDelegateClass = controllerModel!!.serviceClass!!
            val serviceClass = serviceDelegateClass.psiClass
            // Null when the service has no writable interface. The service class itself is then
            // autowired into the controller.
            val serviceInterface = writableInterface(serviceClass)
            val serviceDelegateContext = createServiceContext(mutableContext, serviceClass)
            result.addAll(
                createServiceProxySteps(
                    serviceDelegateContext,
                    serviceClass,
                    serviceInterface
                )
            )
            // The controller delegates to the service (or its interface) instead of the original source
            sourceClass = serviceInterface ?: serviceClass
            // Autowires the service (or its interface) into the controller without a bean name.
            // This step runs in the service context but still targets targetClass.
            val serviceAutowireModel = createAutowireBeanModel(sourceClass, targetClass)
            result.add(
                AutowireBeanStep(
                    serviceDelegateContext,
                    serviceAutowireModel
                )
            )
            // Must run after createServiceProxySteps, whose modification steps have already
            // changed the service's method models by this point.
            updateByService(mutableContext, serviceDelegateContext, targetClass)
        } else {
            val beanInfo = (source.element as? BeanDelegateClass)?.beanInfo
            // A bean name is passed only for named beans; otherwise it is null.
            val namedBeanName = beanInfo?.beanName.takeIf { beanInfo?.namedBean == true }
            val autowireModel = createAutowireBeanModel(sourceClass, targetClass, namedBeanName)
            result.add(AutowireBeanStep(mutableContext, autowireModel))
            result.addAll(getMethodModifySteps(mutableContext))
            result.addAll(getControllerDelegationMethodModelSteps(methodModels, mutableContext))
        }
        // Rebuilt after sourceClass may have been switched. In the service branch each delegate
        // call therefore goes to the service or its interface, and otherwise to the original
        // source. No bean name is given here.
        val autowireModel = createAutowireBeanModel(sourceClass, targetClass)
        methodModels.forEach { methodModel ->
            if (methodModel is ControllerDelegationMethodModel) {
                result.add(
                    ControllerStep(
                        mutableContext,
                        methodModel
                    )
                )
            }
            // The service context shares the same selected method models, so in the service branch
            // the controller calls the name those models carry. Otherwise it calls the source
            // method's own name.
            val methodName = if (useService) {
                methodModel.methodName
            } else {
                methodModel.method.methodName
            }
            val delegateModel = DelegateMethodStepModel(
                autowireModel,
                sourceMethodName = methodName,
                anchor = context.anchor
            )
            // Every selected model gets a DelegatePsiMethodStep, whether or not it is a controller
            // model; only controller models get the ControllerStep before it.
            result.add(DelegatePsiMethodStep(mutableContext, methodModel, delegateModel))
        }
        return result
    }

    /**
     * Models with no counterpart in the service context are skipped. Only controller method models
     * take a return type; it is computed by the generator registered for the controller class, and
     * a null result leaves the current type in place.
     */
    private fun updateByService(
        mutable: MutableDelegateContext,
        serviceMutableContext: MutableDelegateContext,
        delegateOwner: PsiClass
    ) {
        // Copy return types, exceptions and parameter types computed for the service methods
        mutable.methodModels.forEach { (method, methodModel) ->
            val serviceMethodModel = serviceMutableContext.methodModels[method] ?: return@forEach
            if (method is ControllerDelegationMethodModel) {
                val returnType =
                    DelegateMethodGenerator.getInstance(delegateOwner)
                        ?.calcReturnType(serviceMethodModel, mutable.isPreview)
                returnType?.let {
                    methodModel.returnTypeModel.type = OriginalPsiTypeWrapper(returnType)
                }
            }
            // Only ExceptionDescriptor modifiers are copied, so the controller method carries the
            // same exception descriptors as the service method.
            methodModel.modifiers.addAll(serviceMethodModel.modifiers.filterIsInstance<ExceptionDescriptor>())
            // When a service parameter model exists, its type replaces the controller's type and
            // its modifiers are appended. ignoreDelegateService then runs for every parameter,
            // matched or not.
            methodModel.paramsModels.forEach { (param, model) ->
                val serviceModel = serviceMethodModel.paramsModels[param]
                if (serviceModel != null) {
                    model.type = serviceModel.type
                    model.modifiers.addAll(serviceModel.modifiers)
                }
                ignoreDelegateService(model, mutable.context.project)
            }
        }
    }

    /**
     * Rebuilds the three CRUD and patch wrappers as new instances with
     * isIgnoreDelegateServiceParam set to false. Because the controller's type was just taken from
     * the service model, this leaves the wrapper held by the service model untouched. Other types
     * are not changed.
     */
    private fun ignoreDelegateService(
        it: MutableParamDelegationTypeModel,
        project: Project
    ) {
        val type = when (val type = it.type) {
            is JsonNodePatchEntityTypeWrapper -> JsonNodePatchEntityTypeWrapper(project, type.mapStructDtoPsiWrapper)
            is CrudUpdateDtoTypeWrapper -> CrudUpdateDtoTypeWrapper(type.mapStructDtoPsiWrapper)
            is CrudEntityIdTypeWrapper -> CrudEntityIdTypeWrapper(type.idType, type.mapperMethodInfo, type.exception)
            else -> null
        }
        if (type != null) {
            type.isIgnoreDelegateServiceParam = false
            it.type = type
        }
    }

    /**
     * The modification and controller parameter steps are executed immediately through delegate()
     * instead of being returned. This way the service method models are transformed before
     * updateByService reads them. The returned list holds the service autowire, interface and
     * delegate steps.
     */
    private fun createServiceProxySteps(
        serviceDelegateContext: MutableDelegateContext,
        serviceClass: PsiClass,
        serviceInterface: PsiClass?
    ): MutableCollection<DelegateStep> {

        // The source comes from the copied controller context, whose source delegationSteps
        // already checked for null.
        val source = serviceDelegateContext.context.source!!
        val sourceClass = (source.element as PsiDelegateClass).psiClass
        val result = mutableListOf<DelegateStep>()
        val methodModels = serviceDelegateContext.selectedMethods
        // Same rule as in delegationSteps: the bean name is passed only when the source bean is
        // named.
        val namedBeanName = (source.element as? BeanDelegateClass)?.beanInfo
            ?.beanName
            .takeIf { (source.element as? BeanDelegateClass)?.beanInfo?.namedBean == true }
        val autowireModel = createAutowireBeanModel(sourceClass, serviceClass, namedBeanName)
        result.add(
            AutowireBeanStep(
                serviceDelegateContext,
                autowireModel
            )
        )
        getMethodModifySteps(serviceDelegateContext)
            .forEach {
                it.delegate()
            }
        getControllerDelegationMethodModelSteps(methodModels, serviceDelegateContext)
            .forEach {
                it.delegate()
            }
        // Interface methods are implemented only when a writable interface was found; each
        // selected model gets one step.
        if (serviceInterface != null) {
            methodModels.forEach {
                result.add(
                    ImplementMethodsInInterfaceStep(
                        serviceDelegateContext,
                        it,
                        serviceInterface
                    )
                )
            }
        }
        methodModels.forEach {
            result.add(
                DelegatePsiMethodStep(
                    serviceDelegateContext, it, DelegateMethodStepModel(
                        autowireModel,
                        serviceInterface != null,
                        anchor = serviceDelegateContext.context.anchor
                    )
                )
            )
        }
        return result
    }

    /**
     * Produces two steps for each controller model, in this order, and ignores models of any other
     * type.
     */
    private fun getControllerDelegationMethodModelSteps(
        methodModels: Collection<DelegationMethodModel>,
        mutableContext: MutableDelegateContext,
    ): List<DelegateStep> {
        return methodModels
            .filterIsInstance<ControllerDelegationMethodModel>()
            .flatMap{
                listOf(
                    ControllerParamTransformerStep(mutableContext, it),
                    WindowPageStep(mutableContext, it)
                )
            }
    }

    /**
     * Copies the controller context and replaces only its target with the service class. The
     * selected method models and the preview flag are shared, so changes made through the service
     * context are visible to the controller steps.
     */
    private fun createServiceContext(
        controllerMutableContext: MutableDelegateContext,
        serviceClass: PsiClass
    ): MutableDelegateContext {
        val context = controllerMutableContext.context.copy()
        context.target = DelegateElementModel(ServiceDelegateClass(serviceClass))
        return MutableDelegateContext(context, controllerMutableContext.selectedMethods, controllerMutableContext.isPreview)
    }

    /**
     * Parameter transformers for every method come first, then the mapping steps, the JSON patch,
     * CRUD update DTO and CRUD entity id steps for the whole context. Return type transformers for
     * every method come last.
     */
    private fun getMethodModifySteps(mutableContext: MutableDelegateContext): List<DelegateStep> {
        val methodModels = mutableContext.selectedMethods
        return buildList {
            methodModels.forEach { model ->
                add(
                    ParamTransformerStep(
                        mutableContext,
                        model
                    )
                )
            }
            addAll(mappingSteps(mutableContext))
            add(JsonNodePatchStep(mutableContext))
            add(CrudUpdateDtoStep(mutableContext))
            add(CrudEntityIdStep(mutableContext))
            methodModels.forEach { model ->
                add(
                    ReturnTypeTransformerStep(
                        mutableContext,
                        model
                    )
                )
            }
        }
    }

    /**
     * Picks the first supertype that is an interface and whose navigation element is writable;
     * library interfaces are therefore skipped.
     */
    private fun writableInterface(serviceClass: PsiClass): PsiClass? = serviceClass.supers.find {
        it.isInterface && (it as PsiElement).isNavigationElementWritable()
    }

    /**
     * True only for psi methods whose parameter has an original type that unwraps to a class
     * isPojo accepts. A null parameter gives false.
     */
    private fun isEntity(
        project: Project,
        method: DelegateMethod,
        param: PsiDelegationParameterModel?
    ): Boolean {
        return method is PsiClassDelegateMethod && param?.originalType != null && isPojo(
            param.originalType.type.unwrapType(project).toPsiClass()
        )
    }

    private fun suggestRequestMethod(method: DelegateMethod): RequestMethod? {
        // Lowercased with Locale.ROOT so the default locale cannot change prefix matching.
        // Prefixes match loosely: "countByStatus" gives GET, "removeItem" gives DELETE and
        // "upsert" gives null.
        val methodName = method.name.lowercase(Locale.ROOT)
        return when {
            listOf("find", "get", "count", "exists").any { methodName.startsWith(it) } -> RequestMethod.GET
            listOf("create", "save").any { methodName.startsWith(it) } -> RequestMethod.POST
            methodName.startsWith("update") -> RequestMethod.PUT
            listOf("delete", "remove").any { methodName.startsWith(it) } -> RequestMethod.DELETE
            else -> null
        }
    }

    /**
     * isMvcAvailable chooses the label and is passed on to RestControllerView.
     */
    private inner class ControllerCreator(
        val context: DelegationContext,
        val isMvcAvailable: Boolean
    ) : SmartDelegationExtension.DelegateElementCreator {

        override val name: String = if (isMvcAvailable) {
            message("create.rest.or.mvc.controller")
        } else {
            message("create.rest.controller")
        }

        override fun render(
            textRenderer: SimpleColoredComponent,
            baseTextAttributes: SimpleTextAttributes
        ) {
            textRenderer.append(name, baseTextAttributes)
            textRenderer.icon = SpringIcons.BeanClasses.mvcIcon
        }

        override fun createElement(createdElement: (DelegateElement) -> Unit) {
            // The directory comes from the target class, or else the source class. When neither is
            // a PsiDelegateClass, it falls back to the module directory that ProjectUtil guesses.
            val targetElement = context.target?.element ?: context.source?.element
            val project = context.project
            val contextDir = if (targetElement is PsiDelegateClass) {
                targetElement.psiClass.containingFile.containingDirectory
            } else {
                ProjectUtil.guessModuleDir(context.module)!!.toPsiDir(project)!!
            }
            val view = createControllerView(project, contextDir)

            val panel = view.createComponent()
            // The ok handler applies the panel to the view model before generating. The handler's
            // result is the list returned by handleResultModelCatching, so a failure is reported
            // as validation info.
            dialog(
                name,
                panel as JComponent,
                true,
                project = project,
                ok = {
                    panel.apply()
                    handleResultModelCatching(project, view, createdElement)
                }
            ).show()
        }

        /**
         * Generates the controller inside a write command. A PsiClass result is used directly. Any
         * other result is converted through UAST to the first class in its file. The callback runs
         * after the write command, and only when a class was found.
         */
        private fun handleResultModelCatching(
            project: Project,
            view: AbstractControllerView<*>,
            createdElement: (DelegateElement) -> Unit
        ): List<ValidationInfo>? {
            val exceptionOrNull: Throwable = with(
                runCatching {
                    var element: PsiClass? = null
                    WriteCommandAction.runWriteCommandAction(project) {
                        val elementPsi = AbstractControllerGenerator.generate(
                            project,
                            view.model
                        )
                        element = when (elementPsi) {
                            null -> null
                            is PsiClass -> elementPsi
                            else -> elementPsi.toUElement(UFile::class.java)?.classes?.firstOrNull()?.javaPsi
                        }
                    }
                    element?.let {
                        createdElement(ControllerDelegateClass(it))
                    }
                }
            ) {
                // Returns null on success, including when nothing was generated.
                exceptionOrNull() ?: return null
            }
            // Any throwable becomes a single ValidationInfo. It uses the message, or the
            // exception's class name, or "Unknown error." when both are missing.
            return listOf(ValidationInfo(exceptionOrNull.message ?: exceptionOrNull::class.qualifiedName ?: "Unknown error."))
        }

        /**
         * Takes its name from the source first and the target second, the reverse of
         * createElement's order. If getPrefixName yields "Order", the class name is
         * "OrderController"; a null name or a blank prefix gives "NewController".
         */
        private fun createControllerView(project: Project, contextDir: PsiDirectory?): AbstractControllerView<*> {
            val delegateElement = context.source?.element ?: context.target?.element
            val nameCandidate =
                delegateElement?.name
                    ?.let { getPrefixName(it) }
                    ?.takeIf { it.isNotBlank() }
                    ?.let { "${it}Controller" }
                    ?: "NewController"

            return RestControllerView(project, isMvcAvailable) {
                // Class name, package and source root are set only when a directory is known;
                // otherwise the view keeps its own defaults.
                contextDir?.let {
                    className = nameCandidate
                    setPackageFromDir(it)
                    setSourceRootFromDir(it)
                }
            }
        }
    }
}
