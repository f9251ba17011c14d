/*
 * Pairs each request kind with the simple name of its Spring mapping annotation.
 */
package com.telsaria.ampsbb.palette

enum class RequestType(val typeMapping: String) {
    DELETE("DeleteMapping"),
    GET("GetMapping"),
    PATCH("PatchMapping"),
    POST("PostMapping"),
    PUT("PutMapping"),
    REQUEST("RequestMapping")
}
