/*
 * Stateless function object that returns a SecurityClassReader's readExpression result, which may
 * be null.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampsbb.model.spring.security.SecurityClassReader
import org.jetbrains.uast.UExpression

/**
 * Reference to expression of SecurityClassReader
 */
internal class NestedReaderToExpression private constructor() : (SecurityClassReader) -> UExpression? {
    override fun invoke(reader: SecurityClassReader): UExpression? {
        return reader.readExpression()
    }

    companion object {
        @JvmStatic
        val instance = NestedReaderToExpression()
    }
}
