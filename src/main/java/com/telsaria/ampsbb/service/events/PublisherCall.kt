/*
 * Holds one UAST publisher call with its argument FQN strings.
 */
package com.telsaria.ampsbb.service.events

import org.jetbrains.uast.UCallExpression

class PublisherCall(
    val uCallExpression: UCallExpression,
    val argumentFqns: List<String>
)
