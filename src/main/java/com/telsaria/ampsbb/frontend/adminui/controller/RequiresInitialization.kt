package com.telsaria.ampsbb.frontend.adminui.controller

/**
 * Marks a lateinit graph property that must be set before it is read (e.g. the source root items
 * the view model gets after it is built).
 */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
annotation class RequiresInitialization
