/*
 * Declares call matchers for recognizing calls that compare objects by reflection or read an
 * object's runtime class. The JvmName annotation names the generated Java class that holds these
 * top-level values.
 */
@file:JvmName("EqualsDoesntCheckParameterClassInspectionKt")

package com.telsaria.ampjpb.inspection

import com.siyeh.ig.callMatcher.CallMatcher
import com.siyeh.ig.callMatcher.CallMatcher.instanceCall
import com.siyeh.ig.callMatcher.CallMatcher.staticCall

/**
 * Matches the static reflectionEquals of the commons-lang EqualsBuilder with any argument count.
 */
internal val REFLECTION_EQUALS: CallMatcher = staticCall("org.apache.commons.lang.builder.EqualsBuilder", "reflectionEquals")
/**
 * Matches Class.isInstance with exactly one argument.
 */
internal val CLASS_IS_INSTANCE: CallMatcher = instanceCall("java.lang.Class", "isInstance").parameterCount(1)
internal val OBJECT_GET_CLASS: CallMatcher = instanceCall("java.lang.Object", "getClass").parameterCount(0)

/**
 * The Hibernate and Spring helpers each take one object and return its class, resolving proxies to
 * the user class.
 */
internal val HIBERNATE_GET_CLASS: CallMatcher = staticCall("org.hibernate.Hibernate", "getClass").parameterCount(1)
internal val SPRING_GET_CLASS: CallMatcher = staticCall("org.springframework.data.util.ProxyUtils", "getUserClass").parameterCount(1)
