/*
 * Gives tests an Sdk built from a clone of the IDE's internal JDK, setting the name "JDK" through
 * the clone's SdkModificator.
 */
package com.telsaria.ampjpb.intellij

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkModificator
import com.intellij.openapi.projectRoots.impl.JavaAwareProjectJdkTableImpl

fun getTestSdk(): Sdk {
    return try {
        val sdk = JavaAwareProjectJdkTableImpl.getInstanceEx().internalJdk.clone() as Sdk
        sdk
                .let {
                    val sdkModificator: SdkModificator = it.sdkModificator
                    sdkModificator.name = "JDK"
                    sdkModificator
                } as Sdk
    } catch (e: CloneNotSupportedException) {
        // A clone failure is rethrown unchecked, so callers declare nothing.
        throw RuntimeException(e)
    }
}
