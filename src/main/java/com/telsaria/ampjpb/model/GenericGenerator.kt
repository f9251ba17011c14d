/*
 * Plain holder for a generator's name, its strategy and its string parameters.
 */
package com.telsaria.ampjpb.model

class GenericGenerator(
        val name: String,
        val strategy: String,
        val parameters: Map<String, String>
)
