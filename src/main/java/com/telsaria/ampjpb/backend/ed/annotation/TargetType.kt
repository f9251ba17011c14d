/*
 * Member kinds an annotation can target; each prints as its short caption.
 */
package com.telsaria.ampjpb.backend.ed.annotation

enum class TargetType(val caption: String) {
    FIELD("field"),
    GETTER("get"),
    SETTER("set");

    override fun toString() = caption
}
