/*
 * Answers Spring Security questions about a project's PSI and creates or edits security
 * configuration code. It finds security configuration classes and their configure methods,
 * depending on whether the project counts as using the bean-based style or the adapter-subclass
 * style. It combines annotation-based rules (@PreAuthorize, @Secured, JSR-250) with request rules
 * read from configuration classes into per-endpoint authority lists. These lists are then checked
 * against method-security flags. Reads and writes go through SecurityClassReader and
 * SecurityClassWriter inside read and write actions, and most lookups are cached until the PSI
 * changes.
 */
package com.telsaria.ampsbb.service.security

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.dialog.NewSecurityClassInfo
import com.telsaria.ampsbb.facet.security.dialog.providers.AuthorizeRequestsProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthModelExpression
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.facet.security.dialog.requests.PathsMatchingBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.ResolvedDependency
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.model.spring.getAnnotationValue
import com.telsaria.ampsbb.model.spring.getValueStringList
import com.telsaria.ampsbb.model.spring.security.SecurityClassReader
import com.telsaria.ampsbb.model.spring.security.SecurityClassWriter
import com.telsaria.ampsbb.model.spring.security.SecurityMethodCreator
import com.telsaria.ampsbb.security.MethodSecurityManager
import com.telsaria.ampsbb.service.ConfigurationCreator
import com.telsaria.ampsbb.service.ControllerSearcher
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.extractRoles
import com.telsaria.ampsbb.service.isRole
import com.telsaria.ampsbb.service.authorityToRole
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.roles.PreauthorizeAnnotationReader
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PsiModificationTracker
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.toUElementOfType
import com.telsaria.ampsbb.model.spring.security.toClassFqn
import com.intellij.psi.PsiParameter
import com.intellij.psi.impl.source.PsiClassReferenceType

/**
 * Project-level service, so one instance is shared by every caller in a project; obtain it through
 * getInstance or project.service().
 */
@Service(Service.Level.PROJECT)
class SecurityService(val project: Project) {

    /**
     * Collaborators are fetched once at construction and reused for the service's lifetime.
     */
    private val beanSearch: BeanSearch = BeanSearch.getInstance(project)
    private val cacheManager: CachedValuesManager = CachedValuesManager.getManager(project)
    private val methodSecurityManager: MethodSecurityManager = project.service()

    /**
     * True only when the module's build-system model resolves the Spring Security candidate
     * dependency; a module without a build-system model yields false.
     */
    fun securityEnabled(module: Module): Boolean {
        return slowOrNonBlocking(Computable {
            val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module)
            buildSystemModule?.hasResolvedDependency(CandidateDependencies.Spring.security) ?: false
        })
    }

    /**
     * Thin delegation to MethodSecurityManager, which validate uses to decide whether an
     * annotation family is switched on for the module.
     */
    fun getMethodSecurityValue(module: Module, attributeName: String): Boolean {
        return methodSecurityManager.getMethodSecurityValue(module, attributeName)
    }

    fun setMethodSecurityValue(module: Module, attributeName: String) {
        methodSecurityManager.setMethodSecurityValue(module, attributeName)
    }

    fun collectWebSecurityConfigurations(module: Module): List<PsiClass> {
        return nonBlocking {
            cacheManager.getCachedValue(module) {
                val configurations = beanSearch.queryConfigurations(module.moduleScope)
                    .filter { isSecurityConfiguration(it) }
                    // configurations without @Order count as order 0
                    .sortedBy {
                        it.getAnnotationValue("org.springframework.core.annotation.Order", "value")
                            .firstOrNull()?.toInt() ?: 0
                    }
                    .toList()

                // Keying on the global modification count drops the list after any PSI edit, so
                // new or removed configurations show up on the next call.
                CachedValueProvider.Result.create(
                    configurations,
                    PsiModificationTracker.MODIFICATION_COUNT,
                )
            }
        }.executeSynchronously()
    }

    /**
     * Builds the fully qualified name from the target directory's package plus the class name, for
     * example package a.b and class Sec give a.b.Sec.
     */
    fun createSecurityConfigurationClass(module: Module, classInfo: NewClassInfo): PsiClass? {
        val sourceLanguage = classInfo.sourceLanguage
        val configurationFqn =
            "${classInfo.psiDirectory.getPackage()}.${classInfo.className}"

        val creator = ConfigurationCreator.getInstance(project, sourceLanguage.language)
        // In the bean style the class is created empty and a HttpSecurity bean method is added; if
        // no creator exists or creation fails, null is returned.
        if (isModernSecurity()) {
            creator?.createConfigurationClass(module, configurationFqn)?.let { psiClass ->
                val beanName = if (classInfo is NewSecurityClassInfo) {
                    // A blank bean name typed in the dialog falls back to "filterChain"; other
                    // NewClassInfo kinds always use that default.
                    classInfo.beanName.ifBlank { defaultMethodName(HTTP_SECURITY) }
                } else {
                    defaultMethodName(HTTP_SECURITY)
                }
                createConfigureMethod(psiClass, HTTP_SECURITY, "http", beanName)
                return psiClass
            }
            return null
        } else {
            // Otherwise creation is delegated with an extra string argument, and no configure
            // method is added here.
            return creator?.createConfigurationClass(
                module,
                configurationFqn,
                "com.telsaria.ampsbb.SpringSecurityConfiguration"
            )
        }
    }

    /**
     * Delegates to the language-specific SecurityMethodCreator for the class; returns null when no
     * creator is registered for it.
     */
    fun createConfigureMethod(
        psiClass: PsiClass,
        rootBuilderFqn: String,
        defaultRootBuilderName: String,
        methodName: String = defaultMethodName(rootBuilderFqn)
    ): PsiMethod? {
        val securityMethodCreator = SecurityMethodCreator.getInstance(psiClass)
        return securityMethodCreator?.createConfigureMethod(psiClass, rootBuilderFqn, defaultRootBuilderName, methodName)
    }

    /**
     * Known builders map to fixed names; any other builder uses its simple name after the last
     * dot, passed through decapitalize.
     */
    private fun defaultMethodName(rootBuilderFqn: String) = when (rootBuilderFqn) {
        HTTP_SECURITY -> "filterChain"
        "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder" ->
            "authenticationManager"
        else -> rootBuilderFqn.substringAfterLast(".").decapitalize()
    }

    /**
     * Cached per class. An adapter subclass counts in either style; in the bean style, the class
     * also counts if it has either enable annotation or a HttpSecurity bean method.
     */
    fun isSecurityConfiguration(psiClass: PsiClass): Boolean {
        return psiClass.cachedValue("isSecurityConfiguration") {
            if (isSecurityConfigurerAdapter(psiClass)) {
                true
            } else if (isModernSecurity()) {
                psiClass.hasAnnotation("org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity")
                        || psiClass.hasAnnotation("org.springframework.security.config.annotation.web.configuration.EnableWebSecurity")
                        || findConfigureMethods(psiClass, HTTP_SECURITY).isNotEmpty()
            } else {
                false
            }
        }
    }

    /**
     * Prefers the highest resolved security version across production modules and falls back to
     * the boot version; with neither, the answer is false.
     */
    fun isModernSecurity(): Boolean {
        val springVersion = securityVersion() ?: bootVersion() ?: return false
        // For example, a resolved version of 2.5.4 gives false and 5.7.1 gives true.
        return springVersion >= SpringVersion("2.6.0")
    }

    /**
     * Collects the security dependency version of each production module that has one and keeps
     * the greatest; returns null when none resolves it.
     */
    private fun securityVersion(): SpringVersion? {
        return ModuleProvider.getInstance(project).productionModules
            .mapNotNull { BuildSystemModuleProvider.getBuildSystemModule(it)?.resolvedDependencies }
            .mapNotNull { resolvedDependencies ->
                getSecurityDependency(resolvedDependencies)
            }.map { SpringVersion(it.version) }
            .sortedWith(SpringVersion::compareTo)
            .lastOrNull()
    }

    private fun bootVersion(): SpringVersion? {
        return SpringUtil.bootVersion(project)
    }

    /**
     * Result is cached on the class under a key that includes the builder FQN, so HttpSecurity and
     * AuthenticationManagerBuilder lookups are stored separately.
     */
    fun findConfigureMethods(configurationPsiClass: PsiClass, rootBuilderFqn: String): List<PsiMethod> {
        return configurationPsiClass.cachedValue("security-configuration-${rootBuilderFqn}") {
            val methods = mutableListOf<PsiMethod>()
            // Bean-style candidates must be @Bean methods whose parameter and return type match
            // the builder; builders other than the two known ones match nothing here.
            if (isModernSecurity()) {
                methods.addAll(
                    configurationPsiClass.methods.filter { method ->
                        method.hasAnnotation("org.springframework.context.annotation.Bean")
                                && when (rootBuilderFqn) {
                            HTTP_SECURITY -> isHttpSecurityBean(method)
                            "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder" -> isAuthenticationManagerBean(
                                method
                            )
                            else -> false
                        }
                    }
                )
            }
            // Not exclusive with the branch above: a bean-style project whose class still extends
            // the adapter gets both @Bean methods and configure overrides in one list.
            if (isSecurityConfigurerAdapter(configurationPsiClass)) {
                methods.addAll(
                    configurationPsiClass.methods.filter { method ->
                        method.name == "configure" && hasBuilderParam(method, rootBuilderFqn)
                    }
                )
            }
            methods
        }
    }

    /**
     * Inheritance check by FQN; it is false when the adapter class cannot be resolved, for example
     * on newer library versions that no longer provide it.
     */
    fun isSecurityConfigurerAdapter(configurationPsiClass: PsiClass): Boolean {
        return InheritanceUtil.isInheritor(
            configurationPsiClass,
            "org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter"
        )
    }

    /**
     * Requires both a HttpSecurity parameter and a SecurityFilterChain return type, with generics
     * ignored.
     */
    private fun isHttpSecurityBean(method: PsiMethod): Boolean {
        if (
            hasBuilderParam(
                method,
                HTTP_SECURITY
            )
            && method.returnType?.fqnWithoutGenerics() == "org.springframework.security.web.SecurityFilterChain"
        ) {
            return true
        }
        return false
    }

    /**
     * Requires both an AuthenticationManagerBuilder parameter and an AuthenticationManager return
     * type.
     */
    private fun isAuthenticationManagerBean(method: PsiMethod): Boolean {
        if (
            hasBuilderParam(
                method,
                "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder"
            )
            && method.returnType?.fqnWithoutGenerics() == "org.springframework.security.authentication.AuthenticationManager"
        ) {
            return true
        }
        return false
    }

    /**
     * Any one parameter of the builder type is enough; its position does not matter.
     */
    private fun hasBuilderParam(method: PsiMethod, rootBuilderFqn: String): Boolean {
        return method.parameterList.parameters.any {
            it.isClassInstance(rootBuilderFqn)
        }
    }

    /**
     * Vararg convenience form, so callers can pass the root chain as separate strings.
     */
    @JvmName("securityWriterChain")
    fun securityWriter(configurationUMethod: UMethod, vararg configurationRoot: String, block: SecurityClassWriter.() -> Unit) =
        securityWriter(configurationUMethod, arrayOf(*configurationRoot), block)

    /**
     * Runs the edit block inside a write action, then formats and shortens references.
     * Reformatting comes after the block so that FQNs inserted by the block become imports.
     */
    fun securityWriter(configurationUMethod: UMethod, configurationRoot: Array<String>, block: SecurityClassWriter.() -> Unit) {
        runWriteAction {
            val writer = SecurityClassWriter(configurationUMethod, configurationRoot)
            block(writer)
            writer.formatAndShortenReferences()
        }
    }

    /**
     * Vararg convenience form of the class-based reader.
     */
    @JvmName("securityReaderChain")
    fun <T> securityReader(
        configurationUClass: UClass,
        builderClassFqn: String,
        vararg configurationRoot: String,
        block: SecurityClassReader.() -> T
    ): T? = securityReader(configurationUClass, builderClassFqn, arrayOf(*configurationRoot), block)

    /**
     * Reads every configure method for the given builder in the class, so the block sees all of
     * them together.
     */
    fun <T> securityReader(
        configurationUClass: UClass,
        builderClassFqn: String,
        configurationRoot: Array<String>,
        block: SecurityClassReader.() -> T
    ): T? {
        // Delegated property; the library class is resolved when it is first read on the next
        // line, and a missing class gives a null return.
        val builderPsiClass by project.libraryClass(builderClassFqn)
        val builderUClass = builderPsiClass.toUElementOfType<UClass>() ?: return null
        // The method lookup and the block both run under one read action, so the PSI cannot change
        // while the block reads it.
        return runReadAction {
            val configurationMethods =
                findConfigureMethods(
                    configurationUClass.javaPsi,
                    builderUClass.qualifiedName!!
                )
            val reader = SecurityClassReader(
                configurationRoot,
                configurationUClass,
                configurationMethods.mapNotNull { it.toUElementOfType<UMethod>() },
                builderUClass
            )
            block(reader)
        }
    }

    /**
     * Vararg convenience form of the single-method reader.
     */
    @JvmName("securityReaderChain")
    fun <T> securityReader(
        configurationUMethod: UMethod,
        vararg configurationRoot: String,
        block: SecurityClassReader.() -> T
    ): T? = securityReader(configurationUMethod, arrayOf(*configurationRoot), block)

    /**
     * Reads one specific method instead of searching its class.
     */
    fun <T> securityReader(
        configurationUMethod: UMethod,
        configurationRoot: Array<String>,
        block: SecurityClassReader.() -> T
    ): T? {
        val configurationClass = configurationUMethod.getContainingUClass()
            ?: return null
        // The builder type is taken from the method's first parameter, so a method whose builder
        // is not first, or that has no parameters, yields null.
        val builderPsiClass = configurationUMethod.uastParameters.firstOrNull()?.typeReference?.type
            ?.toPsiClass()
            ?.toUElementOfType<UClass>() ?: return null
        return runReadAction {
            val reader = SecurityClassReader(
                configurationRoot,
                configurationClass,
                listOf(configurationUMethod),
                builderPsiClass
            )
            block(reader)
        }
    }

    /**
     * Computes the endpoints declared by this element, then attaches the effective authorities to
     * each; an element outside a module, or one with no endpoints, gives an empty list.
     */
    fun securedElementInfo(methodOrClass: PsiModifierListOwner): List<SecuredElementInfo> {
        val module = methodOrClass.module() ?: return emptyList()
        val endpoints = EndpointsService.getInstance(project).endpointInfos(methodOrClass)
        if (endpoints.isEmpty()) {
            return emptyList()
        }
        // False selects the per-class cachedValue path in collectWebSecurityPermissions rather
        // than the provider's scheduled cache.
        val authorizeRequestsModel = collectWebSecurityPermissions(module, false)
        return endpoints.map { getEndpointSecuredElementInfo(it, authorizeRequestsModel) }
    }

    /**
     * Module-wide version of securedElementInfo: every endpoint is evaluated against the same
     * request-rule models.
     */
    fun collectEndpointSecured(module: Module): List<EndpointSecuredElementInfo> {
        val endpoints =
            EndpointsService.getInstance(project).collectEndpoints(module)
        if (endpoints.isEmpty()) {
            return emptyList()
        }
        val authorizeRequestsModels = collectWebSecurityPermissions(module, false)
        return endpoints.map { getEndpointSecuredElementInfo(it, authorizeRequestsModels) }
    }

    /**
     * Normalises authorities for display: Authorities entries are split into role and non-role
     * parts, then entries with the same scope and negation are merged.
     */
    fun groupAuthorities(endpointInfo: SecuredElementInfo): List<EndpointAuthority> {
        // flatten authorities
        val flat = endpointInfo.authorities.flatMap {
            val negate = it.negate
            when (it.permissionScope) {
                PermissionScope.Authorities -> {
                    val authorities = mutableListOf<EndpointAuthority>()
                    // For example, values [ROLE_ADMIN, read] become a Roles entry built by
                    // extractRoles and an Authorities entry [read], because isRole sorts them
                    // apart.
                    val roles = it.value.extractRoles()
                    if (roles.isNotEmpty()) {
                        authorities.add(EndpointAuthority(PermissionScope.Roles, roles, negate = negate))
                    }
                    val nonRoles = it.value.filter { !it.isRole() }
                    if (nonRoles.isNotEmpty()) {
                        authorities.add(EndpointAuthority(PermissionScope.Authorities, nonRoles, negate = negate))
                    }
                    authorities
                }
                PermissionScope.Roles ->
                    listOf(EndpointAuthority(PermissionScope.Roles, it.value, negate = negate))
                PermissionScope.IpAddresses ->
                    listOf(EndpointAuthority(PermissionScope.IpAddresses, it.value, negate = negate))
                else -> listOf(
                    EndpointAuthority(it.permissionScope, listOf(), negate = negate)
                )
            }
        }
        // Negation is part of the key, so a negated Roles [A] stays apart from a plain Roles [A];
        // plain Roles [A] and Roles [A, B] merge into Roles [A, B].
        return flat.groupBy { it.permissionScope to it.negate }
            .map { it.key to it.value.flatMap { it.value }.distinct() }
            .map { (scopeAndNegate, authorities) ->
                EndpointAuthority(scopeAndNegate.first, authorities, negate = scopeAndNegate.second)
            }
    }

    /**
     * Pairs an endpoint with its authorities; with the default empty model list, only annotation
     * authorities are considered.
     */
    fun getEndpointSecuredElementInfo(
        endpointInfo: EndpointInfo,
        authorizeRequestsModel: List<AuthorizeRequestsModel> =
            emptyList()
    ): EndpointSecuredElementInfo {
        return EndpointSecuredElementInfo(
            endpointInfo, getEndpointAuthorities(endpointInfo, authorizeRequestsModel)
        )
    }

    fun getEndpointAuthorities(
        endpointInfo: EndpointInfo,
        authorizeRequestsModel: List<AuthorizeRequestsModel> =
            emptyList()
    ): List<EndpointAuthority> {
        // Annotations on the endpoint element win; the containing class's annotations are used
        // only when the element itself yields none.
        val usePsiAuthorities = collectPsiAuthorities(endpointInfo.psiElement)
        val psiAuthorities = usePsiAuthorities
            .ifEmpty {
                collectPsiAuthorities(endpointInfo.psiElement.getContainingClass())
            }
        val webSecurityAuthorities = collectWebSecurityAuthorities(endpointInfo, authorizeRequestsModel)
        // Request-rule authorities are listed before annotation authorities; validate then sets
        // warnings only on the annotation-derived ones.
        return validate(webSecurityAuthorities + psiAuthorities)
    }

    fun collectWebSecurityPermissions(
        module: Module?,
        scheduledCache: Boolean
    ): List<AuthorizeRequestsModel> {
        // A null module gives an empty list, so callers can pass methodOrClass.module() directly.
        if (module == null) return emptyList()
        val securityConfigurers = collectWebSecurityConfigurations(module)

        val provider =
            SecurityConfigurationProvider.provider(project, AuthorizeRequestsProvider::class.java)
        val model = provider.modelReader().readModel(module, null)
        val defaultModels = if (model != null) listOf(model) else emptyList()
        val configurationModels = securityConfigurers.mapNotNull { securityConfigurer ->
            if (scheduledCache) {
                provider.cachedModel(module, securityConfigurer)
            } else {
                securityConfigurer.cachedValue {
                    val modelReader = provider.modelReader()
                    modelReader.readModel(module, securityConfigurer)
                }
            }
        }
        return defaultModels + configurationModels
    }

    /**
     * Only methods or classes inside a controller are considered. Endpoints are matched by
     * identity with the given element, so a class returns only endpoints declared on the class
     * element itself.
     */
    fun cachedSecuredElementInfo(methodOrClass: PsiModifierListOwner): List<SecuredElementInfo> {
        val controllerClass = when (methodOrClass) {
            is PsiClass -> methodOrClass
            is PsiMethod -> methodOrClass.containingClass
            else -> null
        } ?: return emptyList()
        val module = controllerClass.module() ?: return emptyList()
        return if (ControllerSearcher.isController(controllerClass)) {
            EndpointsService.getInstance(project).collectEndpoints(module)
                .filter { it.psiElement == methodOrClass }
                .map { getEndpointSecuredElementInfo(it, collectWebSecurityPermissions(module, false)) }
        } else {
            emptyList()
        }
    }

    fun collectPsiAuthorities(psiElement: PsiModifierListOwner?): List<EndpointAuthority> {
        if (psiElement == null) return emptyList()

        // Each @PreAuthorize expression string is parsed separately, and their results are
        // concatenated.
        val preauthorizeAuthorities = psiElement.getAnnotation(PRE_AUTHORIZE)?.let { psiAnnotation ->
            collectPreauthorized(psiAnnotation, psiAnnotation.getValueStringList("value"))
        } ?: emptyList()

        val securedAuthorities = psiElement.getAnnotation(SECURED)?.let { psiAnnotation ->
            psiAnnotation.getValueStringList("value")
                .let { collectAuthorities(psiAnnotation, it, AuthoritySource.SECURED) }
        } ?: emptyList()

        // JSR-250 annotation FQNs are resolved per module through JavaEeClasses, so the namespace
        // depends on the module.
        val rolesAllowedAuthorities =
            psiElement.getAnnotation(JavaEeClasses.Annotation.Security.RolesAllowed.getFqn(project, psiElement.module()))
                ?.let { psiAnnotation ->
                    psiAnnotation.getValueStringList("value")
                        .let { listOf(collectRoles(psiAnnotation, it, AuthoritySource.JAVAX_SECURITY)) }
                } ?: emptyList()

        // @DenyAll and @PermitAll carry no values; the scope alone expresses the rule.
        val denyAllAuthorities =
            psiElement.getAnnotation(JavaEeClasses.Annotation.Security.DenyAll.getFqn(project, psiElement.module()))
                ?.let { psiAnnotation ->
                    listOf(EndpointAuthority(PermissionScope.DenyAll, listOf(), AuthoritySource.JAVAX_SECURITY, psiAnnotation))
                } ?: emptyList()

        val permitAllAuthorities =
            psiElement.getAnnotation(JavaEeClasses.Annotation.Security.PermitAll.getFqn(project, psiElement.module()))
                ?.let { psiAnnotation ->
                    listOf(EndpointAuthority(PermissionScope.PermitAll, listOf(), AuthoritySource.JAVAX_SECURITY, psiAnnotation))
                } ?: emptyList()

        return preauthorizeAuthorities + securedAuthorities + rolesAllowedAuthorities + denyAllAuthorities + permitAllAuthorities
    }

    /**
     * Splits the values by isRole into at most two entries. For example, [ROLE_A, write] gives
     * Roles [authorityToRole(ROLE_A)] and Authorities [write].
     */
    private fun collectAuthorities(annotation: PsiAnnotation, valueStringList: List<String>, source: AuthoritySource): List<EndpointAuthority> {
        return valueStringList.groupBy { it.isRole() }
            .mapNotNull {
                if (it.key) {
                    EndpointAuthority(PermissionScope.Roles, it.value.map { it.authorityToRole() }, source, annotation)
                } else {
                    EndpointAuthority(PermissionScope.Authorities, it.value, source, annotation)
                }
            }
    }

    private fun collectRoles(annotation: PsiAnnotation, valueStringList: List<String>, source: AuthoritySource): EndpointAuthority {
        return EndpointAuthority(PermissionScope.Roles, valueStringList, source, annotation)
    }

    private fun collectPreauthorized(psiElement: PsiElement, preauthorized: List<String>): List<EndpointAuthority> {
        return preauthorized.flatMap { value ->
            PreauthorizeAnnotationReader(psiElement, value).readAuthorities()
        }
    }

    private fun collectWebSecurityAuthorities(
        endpointInfo: EndpointInfo,
        authorizeRequestsModel: List<AuthorizeRequestsModel>
    ): List<EndpointAuthority> {
        return authorizeRequestsModel.flatMap { it.expressions }
            .firstOrNull { isMatching(it, endpointInfo) }
            ?.let { listOf(toEndpointAuthority(it)) } ?: emptyList()
    }

    /**
     * Negation comes from the path matcher, while scope and params come from the permission part
     * of the expression.
     */
    private fun toEndpointAuthority(expression: AuthModelExpression) : EndpointAuthority {
        val isNegate = expression.pathsMatchingBuilder.negate
        val permissionBuilder = expression.permissionsBuilder
        return EndpointAuthority(
            permissionBuilder.permissionScope,
            permissionBuilder.params,
            AuthoritySource.SECURITY_CONFIGURER,
            expression.psiElement,
            negate = isNegate
        )
    }

    /**
     * anyRequest-style rules match every endpoint, dispatcher-type rules never match, and pattern
     * rules are checked against the endpoint's paths by EndpointsService.
     */
    private fun isMatching(expression: AuthModelExpression, endpointInfo: EndpointInfo): Boolean {
        return when (val pathsMatchingBuilder = expression.pathsMatchingBuilder) {
            is PathsMatchingBuilder.AllRequests -> true
            is PathsMatchingBuilder.DispatcherTypes -> false
            is PathsMatchingBuilder.WithPatterns -> EndpointsService.isMatching(endpointInfo, pathsMatchingBuilder)
        }
    }

    /**
     * Picks the annotation source with the smallest order as the main group and sets a warning
     * list on each annotation-derived authority. It returns the input list unchanged in content
     * and order.
     */
    fun validate(authorities: List<EndpointAuthority>): List<EndpointAuthority> {
        val annotatedAuthorities = authorities.filter { it.source != AuthoritySource.SECURITY_CONFIGURER }
        val mainGroup = annotatedAuthorities
            .filter { it.source != null }
            .minByOrNull { it.source!!.order }
        if (mainGroup != null) {
            val mainGroupAnnotation = when (mainGroup.source) {
                AuthoritySource.SECURED -> "@Secured"
                AuthoritySource.PRE_AUTHORIZE -> "@PreAuthorize"
                AuthoritySource.JAVAX_SECURITY -> "@RolesAllowed"
                else -> "other security"
            }
            // Warnings are reset for each authority on every call, because the field is
            // overwritten rather than appended to.
            for (authority in annotatedAuthorities) {
                val warnings = mutableListOf<String>()
                val module = authority.psiElement?.module()
                // An authority without a PSI element or module gets only the mixed-source warning,
                // if one applies.
                if (module != null) {
                    when (authority.source) {
                        AuthoritySource.SECURED -> {
                            if (!getMethodSecurityValue(module, "securedEnabled")) {
                                warnings.add("<b>securedEnabled</b> attribute is not enabled in <i>@EnableGlobalMethodSecurity</i> annotation")
                            }
                        }
                        AuthoritySource.PRE_AUTHORIZE -> {
                            if (!getMethodSecurityValue(module, "prePostEnabled")) {
                                warnings.add("<b>prePostEnabled</b> attribute is not enabled in <i>@EnableGlobalMethodSecurity</i> annotation")
                            }
                        }
                        AuthoritySource.JAVAX_SECURITY -> {
                            if (!getMethodSecurityValue(module, "jsr250Enabled")) {
                                warnings.add("<b>jsr250Enabled</b> attribute is not enabled in <i>@EnableGlobalMethodSecurity</i> annotation")
                            }
                        }
                        else -> {}
                    }
                }

                // For example, with @Secured as main group, a @PreAuthorize authority on the same
                // endpoint gets the "@Secured already declared" warning.
                if (authority.source != mainGroup.source) {
                    warnings.add("<i>$mainGroupAnnotation</i> annotation already declared for method or class")
                }
                authority.warnings = warnings
            }
        }
        return authorities
    }

    companion object {
        fun getInstance(project: Project): SecurityService = project.service()

        /**
         * Matches by groupId and artifactId only, ignoring the version, and returns the first
         * match or null.
         */
        fun getSecurityDependency(resolvedDependencies: List<ResolvedDependency>): ResolvedDependency? {
            val securityDependency = CandidateDependencies.Spring.security
            return resolvedDependencies.find {
                it.groupId == securityDependency.groupId && it.artifactId == securityDependency.artifactId
            }
        }

        private const val HTTP_SECURITY = "org.springframework.security.config.annotation.web.builders.HttpSecurity"
        private const val PRE_AUTHORIZE = "org.springframework.security.access.prepost.PreAuthorize"
        private const val SECURED = "org.springframework.security.access.annotation.Secured"
    }
}

/**
 * Shortcut that reaches the project's SecurityService and uses its cached check.
 */
fun PsiClass.isSecurityConfiguration() = this.project.service<SecurityService>().isSecurityConfiguration(this)

/**
 * False for non-class types such as primitives or arrays, because the safe cast then yields null,
 * which never equals the FQN.
 */
fun PsiParameter.isClassInstance(typeFqn: String) = (this.type as? PsiClassReferenceType)?.toClassFqn() == typeFqn
