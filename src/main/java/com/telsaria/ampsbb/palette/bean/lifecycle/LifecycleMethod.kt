/*
 * The two annotated lifecycle methods the palette can insert.
 */
package com.telsaria.ampsbb.palette.bean.lifecycle

enum class LifecycleMethod {
    PRE_DESTROY,
    POST_CONSTRUCT
}
