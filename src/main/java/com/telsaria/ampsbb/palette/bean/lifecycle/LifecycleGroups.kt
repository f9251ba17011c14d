/*
 * Display names of the lifecycle palette groups, as string constants.
 */
package com.telsaria.ampsbb.palette.bean.lifecycle

object LifecycleGroups {

    const val BEAN_LIFECYCLE = "Bean Lifecycle"

    const val POST_PROCESSORS = "Post-processors"

    const val APPLICATION_LIFECYCLE = "Application Lifecycle"

}
