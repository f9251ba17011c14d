/*
 * Models each parameter of a Spring controller handler method as a sealed hierarchy, with one
 * subclass per binding kind, each keyed to the annotation it reads. The companion's invoke
 * classifies a PsiParameter and caches the result on the element. It checks configured model,
 * pageable and reserved types first, then Spring annotations in a fixed order, then the
 * parameter's type. The base class keeps only a smart pointer, so every property re-resolves the
 * parameter and falls back to null, false or a default once it no longer resolves.
 * Annotation-reading properties run inside a read action, and the extension functions at the end
 * supply the type checks the classifier uses.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.yaml.unquote
import com.telsaria.ampjpb.model.Sort
import com.telsaria.ampjpb.util.findDeclaredAttributeValueElement
import com.telsaria.ampjpb.util.getDefaultAttributeValue
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiArrayInitializerMemberValue
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.isPrimitive
import com.telsaria.ampsbb.service.ControllerService
import com.telsaria.ampsbb.util.isCharSequence
import com.telsaria.ampsbb.util.isNumber
import com.telsaria.ampsbb.util.isTemporal
import com.telsaria.ampsbb.util.toJavaType
import com.intellij.codeInspection.isInheritorOf
import com.intellij.psi.PsiClassType

@Suppress("UnstableApiUsage")
sealed class EndpointParam(
    psiParameter: PsiParameter
) {
    /**
     * A smart pointer is held instead of the PsiParameter itself so the object can outlive PSI
     * changes; the lambda tests that an element is a PsiParameter.
     */
    private val pointer: SmartPsiElementPointer<PsiElement> = KotlinAsJavaSmartPointerFactory.createPointer(psiParameter) {
        it is PsiParameter
    }

    /**
     * Null once the pointer stops resolving to a PsiParameter, so every derived property below
     * must tolerate null.
     */
    val psiParameter: PsiParameter?
        get() = pointer.element as? PsiParameter

    /**
     * Null for kinds bound without an annotation, which makes annotation null and sends required
     * and name to their fallbacks.
     */
    protected abstract val annotationFqn: String?

    val annotation: PsiAnnotation?
        get() = annotationFqn?.let { psiParameter?.getAnnotation(it) }

    open val required: Boolean
        get() = runReadAction {
            val annotation = annotation ?: return@runReadAction true
            AnnotationUtil.getBooleanAttributeValue(annotation, "required") ?: true
        }

    val name: String
        get() = runReadAction {
            // Tries the unnamed attribute, then value, then name. For example, @RequestParam("id")
            // Long userId yields "id", while @RequestParam Long userId falls back to "userId"; a
            // lost pointer yields "".
            val annotationAttr = annotation?.findDeclaredAttributeValue(null)
                ?: annotation?.findDeclaredAttributeValue("value")
                ?: annotation?.findDeclaredAttributeValue("name")
            annotationAttr?.let { AnnotationUtil.getStringAttributeValue(it) }
                ?: psiParameter?.name
                ?: ""
        }

    val type: PsiType?
        get() = psiParameter?.type

    /**
     * Both checks report false rather than failing when the parameter no longer resolves.
     */
    val isTemporal: Boolean
        get() = psiParameter?.isTemporal() ?: false

    val isNumber: Boolean
        get() = psiParameter?.isNumber() ?: false

    /**
     * Open so the header and cookie kinds inherit defaultValue and required while swapping
     * annotationFqn.
     */
    open class RequestParam(psiParameter: PsiParameter) : EndpointParam(psiParameter) {
        override val annotationFqn: String = "org.springframework.web.bind.annotation.RequestParam"

        companion object {
            /**
             * A sentinel compared against the annotation's defaultValue; a match is treated the
             * same as no attribute at all.
             */
            private const val DEFAULT_NONE = "\n\t\t\n\t\t\n\uE000\uE001\uE002\n\t\t\t\t\n"
        }

        open val defaultValue: String
            get() = runReadAction {
                val annotation = annotation ?: return@runReadAction ""
                val defaultValue = AnnotationUtil.getStringAttributeValue(annotation, "defaultValue") ?: DEFAULT_NONE
                if (defaultValue == DEFAULT_NONE) "" else defaultValue
            }
    }

    /**
     * Kinds without an annotation report required as true and take their name from the parameter.
     */
    class ModelVariable(privatelParam: PsiParameter) : EndpointParam(privatelParam) {
        override val annotationFqn: String? = null
    }

    /**
     * Open so PageableVariable can be a reserved parameter that still reads its own annotation.
     */
    open class ReservedVariable(privatelParam: PsiParameter) : EndpointParam(privatelParam) {
        override val annotationFqn: String? = null
    }

    class ClassVariable(privatelParam: PsiParameter) : EndpointParam(privatelParam) {
        override val annotationFqn: String? = null
    }

    class PathVariable(privatelParam: PsiParameter) : EndpointParam(privatelParam) {
        override val annotationFqn: String = "org.springframework.web.bind.annotation.PathVariable"
    }

    class RequestHeaderVariable(privatelParam: PsiParameter) : RequestParam(privatelParam) {
        override val annotationFqn: String = "org.springframework.web.bind.annotation.RequestHeader"
    }

    class CookieVariable(privatelParam: PsiParameter) : RequestParam(privatelParam) {
        override val annotationFqn: String = "org.springframework.web.bind.annotation.CookieValue"
    }

    class SessionAttributeVariable(privatelParam: PsiParameter) : EndpointParam(privatelParam) {
        override val annotationFqn: String = "org.springframework.web.bind.annotation.SessionAttribute"
    }

    class RequestAttributeVariable(privatelParam: PsiParameter) : EndpointParam(privatelParam) {
        override val annotationFqn: String = "org.springframework.web.bind.annotation.RequestAttribute"
    }

    class RequestBody(privatelParam: PsiParameter) : EndpointParam(privatelParam) {
        override val annotationFqn: String = "org.springframework.web.bind.annotation.RequestBody"
    }

    class RequestPart(privatelParam: PsiParameter) : EndpointParam(privatelParam) {
        override val annotationFqn: String = "org.springframework.web.bind.annotation.RequestPart"
    }

    class ModelAttribute(privatelParam: PsiParameter) : EndpointParam(privatelParam) {
        override val annotationFqn: String = "org.springframework.web.bind.annotation.ModelAttribute"
    }

    class PageableVariable(privatelParam: PsiParameter) : ReservedVariable(privatelParam) {
        override val annotationFqn: String = "org.springframework.data.web.PageableDefault"
        val defaultSize: String?
            get() = runReadAction {
                val annotation = annotation ?: return@runReadAction null
                // Takes the raw source text of value or size, so a constant reference yields its
                // expression text; otherwise it uses the annotation's default for size.
                annotation.findDeclaredAttributeValueElement("value", "size")?.text?.let { return@runReadAction it }
                annotation.getDefaultAttributeValue("size")?.toString()
            }
        val defaultPage: String?
            get() = runReadAction {
                val annotation = annotation ?: return@runReadAction null
                // Unlike defaultSize, only the page attribute is consulted, not value.
                annotation.findDeclaredAttributeValue("page")?.text?.let { return@runReadAction it }
                annotation.getDefaultAttributeValue("page")?.toString()
            }

        val defaultSort: String?
            get() = runReadAction {
                val annotation = annotation ?: return@runReadAction null
                // There is no fallback to an annotation default here: an undeclared sort yields
                // null.
                val value = annotation.findDeclaredAttributeValue("sort") ?: return@runReadAction null
                // Each array element's text is passed through unquote and joined with commas, so a
                // three-element initializer yields three comma-separated entries.
                if (value is PsiArrayInitializerMemberValue) {
                    value.initializers.map { it.text.unquote() }.joinToString(",")
                } else {
                    value.text.unquote()
                }
            }

        val defaultDirection: Sort.Direction?
            get() = runReadAction {
                val annotation = annotation ?: return@runReadAction null

                val value = annotation.findDeclaredAttributeValue("direction")
                if (value != null) {
                    // The declared value is resolved through PsiValueProvider and is used only if
                    // it resolves to a String that fromString turns into a direction; otherwise
                    // the annotation default is tried.
                    val direction = PsiValueProvider.resolvedValue(value)?.let { it as? String }?.let { Sort.Direction.fromString(it) }
                    if (direction != null) return@runReadAction direction
                }
                annotation.getDefaultAttributeValue("direction")?.let { it as? String }?.let { Sort.Direction.fromString(it) }
            }

        /**
         * Only the field's name is read, so both "size" and "pageSize" map to defaultSize;
         * unrecognised names give null.
         */
        fun getDefaultValueFor(filed: PsiField): String? {
            return when (filed.name) {
                "size", "pageSize" -> defaultSize
                "page", "pageNumber" -> defaultPage
                "sort" -> defaultSort
                "direction" -> defaultDirection?.toString()
                else -> null
            }
        }
    }


    companion object {
        /**
         * The operator lets EndpointParam(param) read like a constructor while returning a
         * subclass cached on the parameter through cachedValue.
         */
        operator fun invoke(psiParameter: PsiParameter): EndpointParam {
            return psiParameter.cachedValue {
                when {
                    // Type checks precede annotation checks, so a Pageable parameter annotated
                    // with @RequestParam still becomes PageableVariable. Because pageable is
                    // tested before reserved, it wins even when Pageable is also configured as
                    // reserved.
                    psiParameter.isModel() -> ModelVariable(psiParameter)
                    psiParameter.isPageable() -> PageableVariable(psiParameter)
                    psiParameter.isReserved() -> ReservedVariable(psiParameter)

                    psiParameter.hasAnnotation("org.springframework.web.bind.annotation.RequestParam") -> RequestParam(psiParameter)
                    psiParameter.hasAnnotation("org.springframework.web.bind.annotation.PathVariable") -> PathVariable(psiParameter)
                    psiParameter.hasAnnotation("org.springframework.web.bind.annotation.RequestBody") -> RequestBody(psiParameter)

                    psiParameter.hasAnnotation("org.springframework.web.bind.annotation.RequestHeader") -> RequestHeaderVariable(psiParameter)
                    psiParameter.hasAnnotation("org.springframework.web.bind.annotation.CookieValue") -> CookieVariable(psiParameter)
                    psiParameter.hasAnnotation("org.springframework.web.bind.annotation.SessionAttribute") -> SessionAttributeVariable(psiParameter)
                    psiParameter.hasAnnotation("org.springframework.web.bind.annotation.RequestAttribute") -> RequestAttributeVariable(psiParameter)
                    psiParameter.hasAnnotation("org.springframework.web.bind.annotation.RequestPart") -> RequestPart(psiParameter)
                    psiParameter.hasAnnotation("org.springframework.web.bind.annotation.ModelAttribute") -> ModelAttribute(psiParameter)

                    // Unannotated primitives, temporals, numbers and char sequences are treated as
                    // request params; any other unannotated type becomes ClassVariable.
                    psiParameter.isPrimitive() -> RequestParam(psiParameter)

                    psiParameter.isTemporal() -> RequestParam(psiParameter)
                    psiParameter.isNumber() -> RequestParam(psiParameter)
                    psiParameter.isCharSequence() -> RequestParam(psiParameter)

                    else -> ClassVariable(psiParameter)
                }
            }
        }
    }
}

/**
 * isPrimitive and isNumber convert the type through toJavaType with the project, while isTemporal
 * and isCharSequence work on the PsiType directly.
 */
fun PsiParameter.isPrimitive(): Boolean = type.toJavaType(project).isPrimitive

fun PsiParameter.isTemporal(): Boolean = type.isTemporal()

fun PsiParameter.isNumber(): Boolean = type.toJavaType(project).isNumber

fun PsiParameter.isCharSequence(): Boolean = type.isCharSequence()

/**
 * True when the class type inherits from any classFqn returned by
 * ControllerService.reservedEndpointParams; entries without classFqn are skipped, and non-class
 * types such as primitives or arrays give false.
 */
fun PsiParameter.isReserved(): Boolean =
    (type as? PsiClassType)?.let { type ->
        ControllerService.getInstance(project).reservedEndpointParams().any {
            it.classFqn?.let { type.isInheritorOf(it) } ?: false
        }
    } ?: false

fun PsiParameter.isPageable(): Boolean =
    (type as? PsiClassType)?.isInheritorOf("org.springframework.data.domain.Pageable") ?: false

fun PsiParameter.isModel(): Boolean {
    val type = this.type as? PsiClassType ?: return false
    ControllerService.getInstance(project).also { srv ->
        if (srv.modelEndpointParams().any { it.classFqn?.let { type.isInheritorOf(it) } ?: false }) return true
    }
    val isRestController = this.getContainingClass()
        ?.hasAnnotation("org.springframework.web.bind.annotation.RestController") ?: false
    return !isRestController && Fqn.ofType(type).externalFullName == "java.util.Map"
}
