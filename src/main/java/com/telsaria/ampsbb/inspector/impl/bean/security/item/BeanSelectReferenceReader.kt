/*
 * Function object that takes a security class reader and returns the reference for the item's
 * method call, or null when that call is missing.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampsbb.model.spring.security.SecurityClassReader
import org.jetbrains.uast.UCallExpression

internal class BeanSelectReferenceReader(private val item: BeanSelectSecurityMethodItem) : (SecurityClassReader) -> String? {
    override fun invoke(securityReader: SecurityClassReader): String? {
        val methodCall = item.methodCall
        return if (methodCall != null) securityReader.reference(methodCall) else null
    }
}
