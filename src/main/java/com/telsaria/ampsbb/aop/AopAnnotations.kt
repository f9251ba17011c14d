package com.telsaria.ampsbb.aop

/**
 * Constants for fully-qualified AspectJ annotation class names.
 */
object AopAnnotations {
    /** AspectJ @Pointcut annotation FQN */
    const val POINTCUT = "org.aspectj.lang.annotation.Pointcut"

    /** AspectJ @Before annotation FQN */
    const val BEFORE = "org.aspectj.lang.annotation.Before"

    /** AspectJ @After annotation FQN */
    const val AFTER = "org.aspectj.lang.annotation.After"

    /** AspectJ @AfterReturning annotation FQN */
    const val AFTER_RETURNING = "org.aspectj.lang.annotation.AfterReturning"

    /** AspectJ @AfterThrowing annotation FQN */
    const val AFTER_THROWING = "org.aspectj.lang.annotation.AfterThrowing"

    /** AspectJ @Around annotation FQN */
    const val AROUND = "org.aspectj.lang.annotation.Around"

    /** Set of all AspectJ advice annotation FQNs including @Pointcut */
    val ALL_AOP_ANNOTATIONS: Set<String> = setOf(
        POINTCUT, BEFORE, AFTER, AFTER_RETURNING, AFTER_THROWING, AROUND
    )

    /** Advice annotations that support the `pointcut` attribute */
    val POINTCUT_ATTR_ANNOTATIONS: Set<String> = setOf(
        AFTER_RETURNING, AFTER_THROWING
    )
}
