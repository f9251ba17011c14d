package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampsbb.util.parsePrimaryAttributeValue
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getParentOfType

/**
 * This [RequestMappingUAnnotationParser] collects request parameters from method signature.
 * By default, all methods signature parameters are considered as required. For example, the next request parameters will be collected from
 * this method [FileDescriptor fd], [@RequestParam String fileName]  and [@RequestParam(required = false, defaultValue = "attachment") String disposition]
 * public ResponseEntity<byte[]> respondGET(@RequestParam(required = true) FileDescriptor fd,
 *                                             HttpServletRequest request,
 *                                             @RequestParam String fileName,
 *                                             @RequestParam(required = false, defaultValue = "attachment") String disposition)
 */
internal class RMRequestParamsCollector(next: RequestMappingUAnnotationParser? = null)
    : RequestMappingUAnnotationParser(next) {
    /**
     * Replaces any earlier methodSignatureRequestParams; with no enclosing method the list becomes
     * empty rather than keeping the previous value.
     */
    override fun doParse(uAnnotation: UAnnotation, prevResult: RequestMapping): RequestMapping {
        val method = uAnnotation.getParentOfType<UMethod>()
        val methodSignatureRequestParams = method?.let { parseRequestParams(it) } ?: emptyList()
        return prevResult.copy(methodSignatureRequestParams = methodSignatureRequestParams)
    }

    private fun parseRequestParams(method: UMethod): List<RequestParam> {
        val signatureRequestParams = method.uastParameters
        // Parameters without @RequestParam are dropped, so the result keeps signature order but
        // may be shorter than the parameter list.
        return signatureRequestParams.mapNotNull { getRequestParamModel(it) }
    }

    /**
     * Getting [RequestParam' annotation from method signature parameter. 
     * It is required for checking that parameter is request parameter and not by other annotations, for example @PathVariable, @RequestBody i.e.
     */
    private fun getRequestParamAnnotation(param: UParameter): UAnnotation? {
        // Matched by fully qualified name, so only Spring's RequestParam counts; a parameter whose
        // annotation has no Java PSI is treated as unannotated.
        return param.uAnnotations.find { it.javaPsi?.hasQualifiedName("org.springframework.web.bind.annotation.RequestParam") ?: false }
    }

    private fun getRequestParamModel(param: UParameter): RequestParam? {
        val requestParamAnnotation = getRequestParamAnnotation(param) ?: return null
        // An explicit non-empty name wins, then the parameter's own name; if neither exists the
        // parameter is skipped.
        val name = parseRequestParamName(requestParamAnnotation) ?: (param as? UVariable)?.name ?: return null
        // Only a literal Boolean is read; a missing or non-literal "required" falls back to true.
        val required = parseIsRequired(requestParamAnnotation) ?: true
        val defaultValue = parseDefaultValue(requestParamAnnotation)
        return RequestParam(name, required, defaultValue)
    }

    private fun parseRequestParamName(annotation: UAnnotation): String? {
        // Empty strings are filtered out so that @RequestParam("") falls through to the parameter
        // name.
        return annotation.parsePrimaryAttributeValue("name").filter { it.isNotEmpty() }.firstOrNull()
    }

    private fun parseIsRequired(annotation: UAnnotation): Boolean? {
        return (annotation.findAttributeValue("required") as? ULiteralExpression)?.value as? Boolean
    }

    private fun parseDefaultValue(annotation: UAnnotation): String? {
        // Only a literal String is kept; a missing or computed defaultValue yields null.
        return (annotation.findAttributeValue("defaultValue") as? ULiteralExpression)?.value as? String
    }
}
