package com.telsaria.ampintellij.docker.container.util

import com.intellij.util.text.SemVer

object SemanticVersionUtil {
    val ZERO_VERSION = SemVer("0.0.0", 0, 0, 0)

    fun getMaxVersion(rawVersion: String, preRelease: String?): SemVer {
        // Max components make a "latest" tag sort above every numbered version.
        return SemVer(rawVersion, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE, preRelease)
    }
}
