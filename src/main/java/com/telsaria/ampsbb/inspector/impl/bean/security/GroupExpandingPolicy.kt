/*
 * Lists how an inspector group starts: automatically, expanded or collapsed.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

enum class GroupExpandingPolicy {
    AUTO, EXPANDED, COLLAPSED
}
