/*
 * Shared constants: a Wavefront version string and the EnableConfigServer annotation's qualified
 * name.
 */
package com.telsaria.ampsbb.cloud

object CloudConstants {
  const val WAVEFRONT_VERSION = "3.0.1"
  const val ENABLE_CONFIG_SERVER_FQN = "org.springframework.cloud.config.server.EnableConfigServer"
}
