/*
 * A project service, reached through getInstance, that turns Spring MVC and GraphQL annotations
 * and handler bodies into model values. Request mappings are delegated to RequestMappingUtils or,
 * for the first annotation only, to a parser without root paths; HTTP methods go through
 * RMMethodsParser. The other readers work directly on PSI: GraphQL and @CrossOrigin attributes
 * through getValueStringList, @ResponseStatus through the constant's simple name, and caching by
 * walking the handler's UAST for an addHeader or setHeader call on Cache-Control and splitting its
 * second argument into directives.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.model.spring.controller.RequestMappingUtils.findRequestMappingAnnotations
import com.telsaria.ampsbb.model.spring.getValueStringList
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiParameterListOwner
import com.intellij.psi.PsiReferenceExpression
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * Reads what the Spring MVC annotations of a controller class or handler method say: the request
 * mapping (with the class's root paths), GraphQL mappings, @CrossOrigin, @ResponseStatus, the
 * handler's parameters and the Cache-Control header a handler adds to its response.
 */
@Service(Service.Level.PROJECT)
class ControllerParser(private val project: Project) {

    /** Kind of a Spring for GraphQL handler, after its mapping annotation. */
    enum class GraphQlMappingType(val annotationFqn: String) {
        QUERY(SpringClasses.GraphQL.QUERY_MAPPING),
        MUTATION(SpringClasses.GraphQL.MUTATION_MAPPING),
        SUBSCRIPTION(SpringClasses.GraphQL.SUBSCRIPTION_MAPPING),
        SCHEMA(SpringClasses.GraphQL.SCHEMA_MAPPING),
        BATCH(SpringClasses.GraphQL.BATCH_MAPPING);
    }

    /** A GraphQL handler: its path is the schema field (or type.field) it serves. */
    class GraphQlRequestMapping(
        val mappingType: GraphQlMappingType,
        name: String = "",
        path: List<String> = emptyList(),
        returnType: String? = null
    ) : RequestMapping(name = name, path = path, returnType = returnType)

    /**
     * The request mapping of a class or method; for a method inherited by [originalClass], the
     * root paths come from that class.
     *
     * @param returnFirst only the first mapping annotation on the holder itself, without root paths
     *  (what an editor of that annotation shows).
     * @param withDefaults a holder without a mapping gives an empty mapping instead of null.
     */
    fun getRequestMapping(
        owner: PsiModifierListOwner,
        originalClass: PsiClass? = null,
        returnFirst: Boolean = false,
        withDefaults: Boolean = false
    ): RequestMapping? {
        /**
         * returnFirst takes precedence over originalClass: the first annotation is parsed without
         * any root path, and originalClass is ignored.
         */
        val mapping = if (returnFirst) {
            owner.findRequestMappingAnnotations().firstOrNull()
                ?.toUElement(UAnnotation::class.java)
                ?.let { RequestMappingUAnnotationParser.createParserWithoutRootPath().parse(it) }
        } else if (originalClass != null) {
            // The root paths for an inherited method come from originalClass's qualified name; a
            // class without one passes null.
            RequestMappingUtils.parseRequestMapping(owner, originalClassFqn = originalClass.qualifiedName)
        } else {
            RequestMappingUtils.parseRequestMapping(owner)
        }
        /**
         * e.g. with no mapping annotation, withDefaults gives RequestMapping() with its defaults;
         * without withDefaults, the result is null.
         */
        return mapping ?: if (withDefaults) RequestMapping() else null
    }

    /** The HTTP methods a mapping annotation names (a shortcut annotation names its own). */
    fun parseRequestMethods(annotation: PsiAnnotation): List<RequestMethod> {
        // An annotation that has no UAST form gives no methods.
        val uAnnotation = annotation.toUElement(UAnnotation::class.java) ?: return emptyList()
        return RMMethodsParser().parse(uAnnotation).method
    }

    /**
     * The GraphQL mapping of a handler method, or null when it has none. The field name is the
     * annotation's name (value) or else the method name; @SchemaMapping may add its typeName.
     */
    fun getGraphQlRequestMapping(psiMethod: PsiMethod): GraphQlRequestMapping? {
        // Pairs the first matching type with its annotation; a method with no GraphQL mapping
        // annotation returns null here.
        val (type, annotation) = GraphQlMappingType.values().firstNotNullOfOrNull { type ->
            psiMethod.getAnnotation(type.annotationFqn)?.let { type to it }
        } ?: return null
        // field is preferred, then name, then value; blank entries are skipped, and the method
        // name is the last fallback. e.g. @QueryMapping with no attributes on bookById gives
        // bookById.
        val field = (annotation.getValueStringList("field") + annotation.getValueStringList("name") +
                annotation.getValueStringList(null)).firstOrNull { it.isNotBlank() } ?: psiMethod.name
        val typeName = annotation.getValueStringList("typeName").firstOrNull { it.isNotBlank() }
        // e.g. @SchemaMapping(typeName = "Book", field = "author") gives the path Book.author and
        // the name author.
        val path = if (typeName != null) "$typeName.$field" else field
        // returnType is canonical text such as java.util.List<Book>; it is null for a constructor.
        return GraphQlRequestMapping(type, name = field, path = listOf(path), returnType = psiMethod.returnType?.canonicalText)
    }

    /** The @CrossOrigin of a class or method, or null when it has none. */
    fun getCrossOrigin(owner: PsiModifierListOwner): CrossOrigin? {
        val annotation = owner.getAnnotation(CROSS_ORIGIN) ?: return null
        // Each entry of methods is read by its simple name (RequestMethod.GET gives GET) and
        // matched against the RequestMethod constant names; unknown names are dropped.
        val methods = AnnotationUtil.arrayAttributeValues(annotation.findDeclaredAttributeValue("methods"))
            .mapNotNull { value -> (value as? PsiReferenceExpression)?.referenceName ?: value.text.substringAfterLast('.') }
            .mapNotNull { name -> RequestMethod.values().firstOrNull { it.name == name } }
        // origins merges the origins and value attributes. allowCredentials stays the raw string,
        // empty when it is unset. maxAge takes the literal text, drops an L suffix and parses it:
        // 3600L gives 3600, while a constant reference gives null.
        return CrossOrigin(
            origins = annotation.getValueStringList("origins") + annotation.getValueStringList(null),
            originPatterns = annotation.getValueStringList("originPatterns"),
            allowedHeaders = annotation.getValueStringList("allowedHeaders"),
            exposedHeaders = annotation.getValueStringList("exposedHeaders"),
            methods = methods,
            allowCredentials = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "allowCredentials") ?: "",
            maxAge = annotation.findDeclaredAttributeValue("maxAge")?.text?.trim()?.removeSuffix("L")?.toLongOrNull()
        )
    }

    /** The HttpStatus constant name of @ResponseStatus (value or code), e.g. "CREATED". */
    fun getResponseStatus(owner: PsiModifierListOwner): String? {
        val annotation = AnnotationUtil.findAnnotation(owner, RESPONSE_STATUS) ?: return null
        // value is tried before code; if neither is written, the result is null.
        val value = annotation.findDeclaredAttributeValue("value") ?: annotation.findDeclaredAttributeValue("code")
            ?: return null
        // e.g. code = HttpStatus.CREATED gives CREATED; an expression that is not a reference
        // falls back to the text after its last dot.
        return (value as? PsiReferenceExpression)?.referenceName ?: value.text.substringAfterLast('.')
    }

    /** The handler's parameters as endpoint parameters, in declaration order. */
    fun loadEndpointParameters(owner: PsiParameterListOwner): List<EndpointParam> =
        owner.parameterList.parameters.map { EndpointParam(it) }

    /** The handler's HttpServletResponse parameter (javax or jakarta), if it has one. */
    fun getHttpServletResponseParameter(method: PsiMethod): PsiParameter? =
        method.parameterList.parameters.firstOrNull { parameter ->
            val type = parameter.type.canonicalText
            // The canonical text must match exactly, so a subclass or wrapper of
            // HttpServletResponse is not found.
            HTTP_SERVLET_RESPONSE.any { type == it }
        }

    /** The call in the handler's body that adds or sets the Cache-Control header, if any. */
    fun getCachingAddingMethodCall(owner: PsiModifierListOwner): UCallExpression? {
        // Only a handler that has a UAST method form is searched; any other gives null.
        val uMethod = owner.toUElement(UMethod::class.java) ?: return null
        // found keeps the first matching call; later matches are ignored, although the walk still
        // visits the whole body.
        var found: UCallExpression? = null
        uMethod.accept(object : AbstractUastVisitor() {
            override fun visitCallExpression(node: UCallExpression): Boolean {
                if (found == null && node.methodName in HEADER_METHODS &&
                    node.valueArguments.firstOrNull()?.evaluate() == CACHE_CONTROL) {
                    found = node
                }
                // Returning super's result lets the walk continue into the call's children, such
                // as nested calls and lambdas.
                return super.visitCallExpression(node)
            }
        })
        return found
    }

    /** The Cache-Control directives the handler writes, or null when it writes none. */
    fun getCaching(owner: PsiModifierListOwner): Caching? {
        val call = getCachingAddingMethodCall(owner) ?: return null
        // A header call whose second argument is not a constant string gives an empty Caching, not
        // null: the header is known to be set, but its directives cannot be read.
        val text = call.valueArguments.getOrNull(1)?.evaluate() as? String ?: return Caching()
        // e.g. "max-age=60, no-cache, " splits into max-age=60 and no-cache; empty pieces are
        // dropped.
        val directives = text.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        // The whole directive must match, ignoring case, so no-cache="x" does not set noCache.
        fun flag(name: String) = directives.any { it.equals(name, ignoreCase = true) }
        // A directive needs an = and a matching name before it, and the first such directive wins;
        // e.g. max-age=60 gives 60, while max-age=abc or a bare max-age gives null.
        fun number(name: String) = directives
            .firstOrNull { it.substringBefore('=').trim().equals(name, ignoreCase = true) && it.contains('=') }
            ?.substringAfter('=')?.trim()?.toLongOrNull()
        // Directives not named here are ignored.
        return Caching(
            maxAge = number("max-age"),
            staleWhileRevalidate = number("stale-while-revalidate"),
            staleIfError = number("stale-if-error"),
            sharedCacheMaxAge = number("s-maxage"),
            noCache = flag("no-cache"),
            noStore = flag("no-store"),
            mustRevalidate = flag("must-revalidate"),
            noTransform = flag("no-transform"),
            cachePublic = flag("public"),
            cachePrivate = flag("private"),
            proxyRevalidate = flag("proxy-revalidate"),
            immutable = flag("immutable")
        )
    }

    companion object {
        private const val CROSS_ORIGIN = "org.springframework.web.bind.annotation.CrossOrigin"
        private const val RESPONSE_STATUS = "org.springframework.web.bind.annotation.ResponseStatus"
        private const val CACHE_CONTROL = "Cache-Control"
        /**
         * The method names whose first argument is the header name and whose second is its value.
         */
        private val HEADER_METHODS = setOf("addHeader", "setHeader")
        /**
         * Both servlet namespaces are listed, so handlers on either the javax or the jakarta
         * servlet API are found.
         */
        private val HTTP_SERVLET_RESPONSE = listOf(
            "javax.servlet.http.HttpServletResponse",
            "jakarta.servlet.http.HttpServletResponse"
        )

        /**
         * JvmStatic lets Java callers write ControllerParser.getInstance(project) without going
         * through Companion.
         */
        @JvmStatic
        fun getInstance(project: Project): ControllerParser = project.getService(ControllerParser::class.java)
    }
}
