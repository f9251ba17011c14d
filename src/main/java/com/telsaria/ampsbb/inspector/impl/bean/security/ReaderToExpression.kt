/*
 * Stateless function that hands back a SecurityClassReader's readExpression result, null included.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampsbb.model.spring.security.SecurityClassReader
import org.jetbrains.uast.UExpression

/**
 * Reference to expression of SecurityClassReader
 */
internal class ReaderToExpression private constructor() : (SecurityClassReader) -> UExpression? {
    override fun invoke(reader: SecurityClassReader): UExpression? {
        return reader.readExpression()
    }

    /**
     * The private constructor makes this companion value the single shared instance, exposed
     * statically to Java.
     */
    companion object {
        @JvmStatic
        val instance = ReaderToExpression()
    }
}
