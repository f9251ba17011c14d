@file:JvmName("AssetSelectorStepKt")

package com.telsaria.ampsbb.create.wizard

import com.intellij.openapi.util.Key

private const val DEFAULT_JAVA_VERSION = "17"

/**
 * Set on the project after assets are added, for both new projects and new modules, so later code
 * can tell that this wizard just created it.
 */
internal val JUST_CREATED_AMPLICODE_PROJECT = Key.create<Boolean>("com.telsaria.amplicode.spring.JUST_CREATED_AMPLICODE_PROJECT")

internal val JUST_CREATED_AMPLICODE_MODULE = Key.create<Boolean>("com.telsaria.amplicode.spring.JUST_CREATED_AMPLICODE_MODULE")
