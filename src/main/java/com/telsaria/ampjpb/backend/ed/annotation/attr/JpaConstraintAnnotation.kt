/*
 * Lists the Bean Validation constraints the generator knows as descriptors. They all share one
 * vendor value, which covers both the javax and the jakarta package.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation

/**
 * Bean Validation constraints; each constant name is the simple annotation name under the javax or
 * jakarta validation constraints package.
 */
enum class JpaConstraintAnnotation : ConstraintAnnotation {
    NotNull,
    NotEmpty,
    NotBlank,
    Min,
    Max,
    DecimalMin,
    DecimalMax,
    Negative,
    NegativeOrZero,
    Positive,
    PositiveOrZero,
    Size,
    Digits,
    Past,
    PastOrPresent,
    Future,
    FutureOrPresent,
    Pattern,
    Email,
    ;

    override val vendor: Annotation.Vendor = Annotation.Vendor.JAVAX_JAKARTA_VALIDATION
}
