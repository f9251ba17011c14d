package com.telsaria.ampsbb.model.spring.controller

/**
 * True only when every attribute collection and the name are empty, so a mapping with just a
 * method still counts as set.
 */
fun RequestMapping.isEmpty(): Boolean {
    return name.isEmpty() && path.isEmpty()
            && method.isEmpty()
            && params.isEmpty()
            && headers.isEmpty()
            && consumes.isEmpty()
            && produces.isEmpty()
}
