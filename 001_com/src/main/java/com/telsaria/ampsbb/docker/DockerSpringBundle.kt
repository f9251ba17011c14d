package com.telsaria.ampsbb.docker

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle path for this module's Docker messages.
 */
@NonNls
private const val BUNDLE = "messages.DockerSpringBundle"
