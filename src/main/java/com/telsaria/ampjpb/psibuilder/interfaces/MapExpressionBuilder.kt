/*
 * Holds the parts of a map expression for language subclasses to render: a required source
 * expression, an optional lambda applied to the elements, and an optional wrap type for the
 * result. The setters return the builder so calls chain.
 */
package com.telsaria.ampjpb.psibuilder.interfaces

import com.telsaria.ampjpb.completion.ExpressionCompletionProvider

abstract class MapExpressionBuilder: ExpressionBuilder {

    /**
     * lateinit, so reading it before sourceExpression() has been called throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var sourceExpression: ExpressionBuilder
    protected var mapExpression: LambdaExpressionBuilder? = null
    protected var targetWrapType: ExpressionCompletionProvider.WrapType? = null
    /**
     * Starts as true and is set directly, not through a chained setter.
     */
    var addStream: Boolean = true

    open fun sourceExpression(sourceExpression: ExpressionBuilder): MapExpressionBuilder {
        this.sourceExpression = sourceExpression
        return this
    }

    open fun mapExpression(mapExpression: LambdaExpressionBuilder): MapExpressionBuilder {
        this.mapExpression = mapExpression
        return this
    }

    open fun targetWrapType(targetWrapType: ExpressionCompletionProvider.WrapType?): MapExpressionBuilder {
        this.targetWrapType = targetWrapType
        return this
    }
}
