/*
 * Supplies Kotlin handler source and reuses the base class's lookup, insertion and annotation
 * steps unchanged.
 */
package com.telsaria.ampsbb.service.exceptionhandler

@Suppress("KDocMissingDocumentation")
class KtExceptionHandlerGenerator : ExceptionHandlerGenerator() {

    /**
     * Uses the same parameters as the Java text but reads ex.message and calls the ResponseEntity
     * constructor without new.
     */
    override fun getMethodText(
        methodName: String,
        exceptionFqn: String,
        httpStatusName: String
    ): String {
        return """
        fun $methodName(ex: $exceptionFqn): org.springframework.http.ResponseEntity<String> {
        //TODO("Implement specific handler logic")
        return org.springframework.http.ResponseEntity(ex.message, org.springframework.http.HttpStatus.$httpStatusName)
    }
    """.trimIndent()
    }
}
