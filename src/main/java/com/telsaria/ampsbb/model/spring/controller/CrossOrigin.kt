package com.telsaria.ampsbb.model.spring.controller

/**
 * The attributes of a @CrossOrigin annotation. Empty lists, an empty allowCredentials and a null
 * maxAge stand for attributes that are not set.
 */
data class CrossOrigin(
    val origins: List<String> = emptyList(),
    val originPatterns: List<String> = emptyList(),
    val allowedHeaders: List<String> = emptyList(),
    val exposedHeaders: List<String> = emptyList(),
    val methods: List<RequestMethod> = emptyList(),
    val allowCredentials: String = "",
    val maxAge: Long? = null
)
