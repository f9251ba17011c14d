@file:JvmName("QueryMethodExpressionKt")

package com.telsaria.ampsbb.spring.data.query.method.expression

val QueryMethodExpression.isSelectDistinct: Boolean
    get() = isSelectMethod &&
            partTree.subjectSource?.contains("distinct", ignoreCase = true) == true

val QueryMethodExpression.isFindAll: Boolean
    get() = isSelectMethod &&
            partTree.subjectSource?.contains("All") == true
