/*
 * Holds the inputs for generating a validation annotation and its validator class: both classes'
 * names and packages, the validated value type, a default error message, a PSI source root and a
 * language. Mutable redeclares every property as var, its data class Impl stores them, and two
 * extension properties build qualified names.
 */
package com.telsaria.ampsbb.mvc.validator

import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.psi.PsiDirectory

interface ValidatorModel {

    val annotationClassPackage: String
    val annotationClassName: String

    val validatorClassPackage: String
    val validatorClassName: String

    val validatedValueType: String

    val defaultErrorMessage: String

    val sourceRoot: PsiDirectory

    val language: SourceLanguage

    interface Mutable : ValidatorModel {

        override var annotationClassName: String
        override var annotationClassPackage: String

        override var validatorClassName: String
        override var validatorClassPackage: String

        override var validatedValueType: String

        override var defaultErrorMessage: String

        override var sourceRoot: PsiDirectory
        override var language: SourceLanguage

        /**
         * As a data class, equals, hashCode and copy cover all eight constructor values.
         */
        data class Impl(
            override var annotationClassName: String,
            override var annotationClassPackage: String,

            override var validatorClassName: String,
            override var validatorClassPackage: String,

            override var validatedValueType: String,
            override var defaultErrorMessage: String,

            override var sourceRoot: PsiDirectory,
            override var language: SourceLanguage
        ) : Mutable
    }
}

/**
 * A blank or whitespace-only package yields the bare name; package "com.acme" with name "NotEmpty"
 * gives "com.acme.NotEmpty".
 */
val ValidatorModel.annotationClassQName
    get() = if (annotationClassPackage.isBlank()) annotationClassName else "$annotationClassPackage.$annotationClassName"

/**
 * Joins the validator's package and name the same way.
 */
val ValidatorModel.validatorClassQName
    get() = if (validatorClassPackage.isBlank()) validatorClassName else "$validatorClassPackage.$validatorClassName"
