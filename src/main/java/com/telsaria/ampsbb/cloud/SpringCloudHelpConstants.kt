/*
 * Builds help topic ids by putting a fixed prefix before documentation addresses, grouped into
 * Config Server and tracing topics.
 */
package com.telsaria.ampsbb.cloud

object SpringCloudHelpConstants {
  const val HELP_TOPIC_PREFIX = "amplicode."
  /**
   * The argument is appended unchanged, with no checks or encoding, so each id below is the prefix
   * followed by a full documentation address.
   */
  fun completeId(url: String) = HELP_TOPIC_PREFIX + url

  /**
   * Ids for the Config Server overview and for its git, file system, JDBC and Vault backends.
   */
  object Server {
    val cloudConfigServer: String = completeId(
      "https://docs.spring.io/spring-cloud-config/docs/current/reference/html/#_spring_cloud_config_server"
    )

    val git: String = completeId(
      "https://docs.spring.io/spring-cloud-config/docs/current/reference/html/#_git_backend"
    )
    val native: String = completeId(
      "https://docs.spring.io/spring-cloud-config/docs/current/reference/html/#_file_system_backend"
    )
    val jdbc: String = completeId(
      "https://docs.spring.io/spring-cloud-config/docs/current/reference/html/#_jdbc_backend"
    )
    val vault: String = completeId(
      "https://docs.spring.io/spring-cloud-config/docs/current/reference/html/#vault-backend"
    )
  }

  /**
   * Ids for the Sleuth getting-started guide and for Micrometer Tracing.
   */
  object Sleuth {
    val sleuth: String = completeId(
      "https://docs.spring.io/spring-cloud-sleuth/docs/current/reference/htmlsingle/#getting-started"
    )

    val micrometerTracing: String = completeId(
      "https://micrometer.io/docs/tracing"
    )
  }
}
