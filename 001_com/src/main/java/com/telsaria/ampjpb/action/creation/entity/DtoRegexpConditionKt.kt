@file:JvmName("DtoRegexpConditionKt")

package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.config.ProjectState

/**
 * Returns null when the configured pattern is empty or invalid.
 */
fun ProjectState.createDtoNameCondition(): DtoRegexpCondition? {
    return DtoRegexpCondition.create(dtoNamePatternRegexp, false)
}

/**
 * Projection conditions match interfaces only.
 */
fun ProjectState.createProjectionNameCondition(): DtoRegexpCondition? {
    return DtoRegexpCondition.create(projectionNamePatternRegexp, true)
}

fun ProjectState.createDtoCommentCondition(): DtoRegexpCondition? {
    return DtoRegexpCondition.create(dtoCommentRegexp, false)
}

fun ProjectState.createProjectionCommentCondition(): DtoRegexpCondition? {
    return DtoRegexpCondition.create(projectionCommentRegexp, true)
}
