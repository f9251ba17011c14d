/*
 * Request parameter binding kinds, each flagged for whether an alias may be given.
 */
package com.telsaria.ampsbb.delegate.controller

enum class RequestParameterType(val canHaveAlias: Boolean) {
    None(false),
    RequestParam(true),
    RequestBody(false),
    PathVariable(true),
    RequestHeader(true),
    RequestPart(true),
    ModelAttribute(true)
}
