/*
 * Pairs a main class's qualified name with the module it runs in.
 */
package com.telsaria.ampsbb.run

import com.intellij.openapi.module.Module

data class MainMethodClass(val classQName: String, val module: Module)
