/*
 * Holds the constants for the Keycloak container image: its name and image reference, an admin
 * string, the database modes it can run with, and the environment variable names it accepts.
 * Database entries that name an external store resolve, through DockerImageSupport.withKey, to a
 * data-source-aware image support, while the embedded modes resolve to none. Env sorts its names
 * into a current list and a legacy list.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceAwareDockerImageSupport

object KeycloakImage {
  const val NAME = "keycloak"
  /**
   * No tag is given, so KeycloakImageUtils reads this reference as "latest": not legacy, with a
   * custom health check and with a management port.
   */
  const val IMAGE = "quay.io/keycloak/keycloak"

  const val ADMIN = "admin"

  /**
   * Each entry pairs a value with an optional display title and an optional lookup key. Only the
   * two embedded modes have a title, and only the external databases have a key. The key equals
   * the value for every external database except ORACLE, whose key is "oracledb" while its value
   * is "oracle".
   */
  enum class Database(val title: String?, val value: String, val key: String?) {
    /**
     * Embedded modes have a null key, so imageSupport returns null for both and finds no datastore
     * support for them.
     */
    IN_MEMORY("In memory", "dev-mem", null),
    IN_FILE("In file", "dev-file", null),
    /**
     * From here on the title is null, so any caller that shows the title must handle null.
     */
    POSTGRES(null, "postgres", "postgres"),
    ORACLE(null, "oracle", "oracledb"),
    MYSQL(null, "mysql", "mysql"),
    MSSQL(null, "mssql", "mssql"),
    MARIADB(null, "mariadb", "mariadb");

    /**
     * Looks up the image support registered under key and keeps it only if it is a
     * DataSourceAwareDockerImageSupport. The safe cast turns any other type into null, and a null
     * key gives null without a lookup. Example: MYSQL calls withKey("mysql"), ORACLE calls
     * withKey("oracledb"), and IN_FILE returns null.
     */
    fun imageSupport(): DataSourceAwareDockerImageSupport<*>? {
      return key?.let { DockerImageSupport.withKey(it) as? DataSourceAwareDockerImageSupport<*> }
    }
  }

  /**
   * Environment variable names for the container, one per constant, each with a value equal to its
   * own name. ALL_ENVS and ALL_LEGACY_ENVS below collect them into two lists that share no entry.
   */
  object Env {
    const val KC_HEALTH_ENABLED = "KC_HEALTH_ENABLED"
    const val KEYCLOAK_ADMIN = "KEYCLOAK_ADMIN"
    const val KEYCLOAK_ADMIN_PASSWORD = "KEYCLOAK_ADMIN_PASSWORD"
    /**
     * These two go in ALL_LEGACY_ENVS, while KEYCLOAK_ADMIN and KEYCLOAK_ADMIN_PASSWORD above go
     * in ALL_ENVS.
     */
    const val KEYCLOAK_USER = "KEYCLOAK_USER"
    const val KEYCLOAK_PASSWORD = "KEYCLOAK_PASSWORD"
    /**
     * The DB_ names line up one for one with the KC_DB group below: DB_VENDOR with KC_DB, DB_ADDR
     * with KC_DB_URL_HOST, DB_PORT with KC_DB_URL_PORT, DB_DATABASE with KC_DB_URL_DATABASE,
     * DB_USER with KC_DB_USERNAME, and DB_PASSWORD with KC_DB_PASSWORD. Only the KC_ side appears
     * in ALL_ENVS.
     */
    const val DB_VENDOR = "DB_VENDOR"
    const val DB_ADDR = "DB_ADDR"
    const val DB_PORT = "DB_PORT"
    const val DB_DATABASE = "DB_DATABASE"
    const val DB_USER = "DB_USER"
    const val DB_PASSWORD = "DB_PASSWORD"
    const val KC_DB = "KC_DB"
    const val KC_DB_URL_HOST = "KC_DB_URL_HOST"
    const val KC_DB_URL_PORT = "KC_DB_URL_PORT"
    const val KC_DB_URL_DATABASE = "KC_DB_URL_DATABASE"
    const val KC_DB_USERNAME = "KC_DB_USERNAME"
    const val KC_DB_PASSWORD = "KC_DB_PASSWORD"
    const val KEYCLOAK_IMPORT = "KEYCLOAK_IMPORT"
    const val KC_CACHE = "KC_CACHE"
    const val KC_CACHE_CONFIG_FILE = "KC_CACHE_CONFIG_FILE"
    const val KC_CACHE_STACK = "KC_CACHE_STACK"
    const val KC_DB_DRIVER = "KC_DB_DRIVER"
    const val KC_DB_POOL_INITIAL_SIZE = "KC_DB_POOL_INITIAL_SIZE"
    const val KC_DB_POOL_MAX_SIZE = "KC_DB_POOL_MAX_SIZE"
    const val KC_DB_POOL_MIN_SIZE = "KC_DB_POOL_MIN_SIZE"
    const val KC_DB_SCHEMA = "KC_DB_SCHEMA"
    const val KC_DB_URL = "KC_DB_URL"
    const val KC_DB_URL_PROPERTIES = "KC_DB_URL_PROPERTIES"
    const val KC_TRANSACTION_XA_ENABLED = "KC_TRANSACTION_XA_ENABLED"
    const val KC_FEATURES = "KC_FEATURES"
    const val KC_FEATURES_DISABLED = "KC_FEATURES_DISABLED"
    const val KC_HOSTNAME = "KC_HOSTNAME"
    const val KC_HOSTNAME_ADMIN = "KC_HOSTNAME_ADMIN"
    const val KC_HOSTNAME_ADMIN_URL = "KC_HOSTNAME_ADMIN_URL"
    const val KC_HOSTNAME_DEBUG = "KC_HOSTNAME_DEBUG"
    const val KC_HOSTNAME_PATH = "KC_HOSTNAME_PATH"
    const val KC_HOSTNAME_PORT = "KC_HOSTNAME_PORT"
    const val KC_HOSTNAME_STRICT = "KC_HOSTNAME_STRICT"
    const val KC_HOSTNAME_STRICT_BACKCHANNEL = "KC_HOSTNAME_STRICT_BACKCHANNEL"
    const val KC_HOSTNAME_URL = "KC_HOSTNAME_URL"
    const val KC_HTTP_ENABLED = "KC_HTTP_ENABLED"
    const val KC_HTTP_HOST = "KC_HTTP_HOST"
    const val KC_HTTP_PORT = "KC_HTTP_PORT"
    const val KC_HTTP_RELATIVE_PATH = "KC_HTTP_RELATIVE_PATH"
    const val KC_HTTPS_CERTIFICATE_FILE = "KC_HTTPS_CERTIFICATE_FILE"
    const val KC_HTTPS_CERTIFICATE_KEY_FILE = "KC_HTTPS_CERTIFICATE_KEY_FILE"
    const val KC_HTTPS_CIPHER_SUITES = "KC_HTTPS_CIPHER_SUITES"
    const val KC_HTTPS_CLIENT_AUTH = "KC_HTTPS_CLIENT_AUTH"
    const val KC_HTTPS_KEY_STORE_FILE = "KC_HTTPS_KEY_STORE_FILE"
    const val KC_HTTPS_KEY_STORE_PASSWORD = "KC_HTTPS_KEY_STORE_PASSWORD"
    const val KC_HTTPS_KEY_STORE_TYPE = "KC_HTTPS_KEY_STORE_TYPE"
    const val KC_HTTPS_PORT = "KC_HTTPS_PORT"
    const val KC_HTTPS_PROTOCOLS = "KC_HTTPS_PROTOCOLS"
    const val KC_HTTPS_TRUST_STORE_FILE = "KC_HTTPS_TRUST_STORE_FILE"
    const val KC_HTTPS_TRUST_STORE_PASSWORD = "KC_HTTPS_TRUST_STORE_PASSWORD"
    const val KC_HTTPS_TRUST_STORE_TYPE = "KC_HTTPS_TRUST_STORE_TYPE"
    const val KC_HTTP_MANAGEMENT_PORT = "KC_HTTP_MANAGEMENT_PORT"
    const val KC_CONFIG_KEYSTORE = "KC_CONFIG_KEYSTORE"
    const val KC_CONFIG_KEYSTORE_PASSWORD = "KC_CONFIG_KEYSTORE_PASSWORD"
    const val KC_CONFIG_KEYSTORE_TYPE = "KC_CONFIG_KEYSTORE_TYPE"
    const val KC_METRICS_ENABLED = "KC_METRICS_ENABLED"
    const val KC_PROXY = "KC_PROXY"
    const val KC_VAULT = "KC_VAULT"
    const val KC_VAULT_DIR = "KC_VAULT_DIR"
    const val KC_VAULT_FILE = "KC_VAULT_FILE"
    const val KC_VAULT_PASS = "KC_VAULT_PASS"
    const val KC_VAULT_TYPE = "KC_VAULT_TYPE"
    const val KC_LOG = "KC_LOG"
    const val KC_LOG_CONSOLE_COLOR = "KC_LOG_CONSOLE_COLOR"
    const val KC_LOG_CONSOLE_FORMAT = "KC_LOG_CONSOLE_FORMAT"
    const val KC_LOG_CONSOLE_OUTPUT = "KC_LOG_CONSOLE_OUTPUT"
    const val KC_LOG_FILE = "KC_LOG_FILE"
    const val KC_LOG_FILE_FORMAT = "KC_LOG_FILE_FORMAT"
    const val KC_LOG_FILE_OUTPUT = "KC_LOG_FILE_OUTPUT"
    const val KC_LOG_GELF_FACILITY = "KC_LOG_GELF_FACILITY"
    const val KC_LOG_GELF_HOST = "KC_LOG_GELF_HOST"
    const val KC_LOG_GELF_INCLUDE_LOCATION = "KC_LOG_GELF_INCLUDE_LOCATION"
    const val KC_LOG_GELF_INCLUDE_MESSAGE_PARAMETERS = "KC_LOG_GELF_INCLUDE_MESSAGE_PARAMETERS"
    const val KC_LOG_GELF_INCLUDE_STACK_TRACE = "KC_LOG_GELF_INCLUDE_STACK_TRACE"
    const val KC_LOG_GELF_LEVEL = "KC_LOG_GELF_LEVEL"
    const val KC_LOG_GELF_MAX_MESSAGE_SIZE = "KC_LOG_GELF_MAX_MESSAGE_SIZE"
    const val KC_LOG_GELF_PORT = "KC_LOG_GELF_PORT"
    const val KC_LOG_GELF_TIMESTAMP_FORMAT = "KC_LOG_GELF_TIMESTAMP_FORMAT"
    const val KC_LOG_LEVEL = "KC_LOG_LEVEL"
    const val KC_FIPS_MODE = "KC_FIPS_MODE"
    const val KC_DIR = "KC_DIR"
    const val KC_REALM = "KC_REALM"
    const val KC_USERS = "KC_USERS"
    const val KC_USERS_PER_FILE = "KC_USERS_PER_FILE"
    const val KC_FILE = "KC_FILE"
    const val KC_OVERRIDE = "KC_OVERRIDE"

    /**
     * Current names as a read-only list in declaration order, holding the KC_ names together with
     * KEYCLOAK_ADMIN, KEYCLOAK_ADMIN_PASSWORD and KEYCLOAK_IMPORT. Declaring a new constant above
     * does not add it here; it has to be listed by hand.
     */
    val ALL_ENVS = listOf(
      KC_HEALTH_ENABLED,
      KEYCLOAK_ADMIN,
      KEYCLOAK_ADMIN_PASSWORD,
      KC_DB,
      KC_DB_URL_HOST,
      KC_DB_URL_PORT,
      KC_DB_URL_DATABASE,
      KC_DB_USERNAME,
      KC_DB_PASSWORD,
      KEYCLOAK_IMPORT,
      KC_CACHE,
      KC_CACHE_CONFIG_FILE,
      KC_CACHE_STACK,
      KC_DB_DRIVER,
      KC_DB_POOL_INITIAL_SIZE,
      KC_DB_POOL_MAX_SIZE,
      KC_DB_POOL_MIN_SIZE,
      KC_DB_SCHEMA,
      KC_DB_URL,
      KC_DB_URL_PROPERTIES,
      KC_TRANSACTION_XA_ENABLED,
      KC_FEATURES,
      KC_FEATURES_DISABLED,
      KC_HOSTNAME,
      KC_HOSTNAME_ADMIN,
      KC_HOSTNAME_ADMIN_URL,
      KC_HOSTNAME_DEBUG,
      KC_HOSTNAME_PATH,
      KC_HOSTNAME_PORT,
      KC_HOSTNAME_STRICT,
      KC_HOSTNAME_STRICT_BACKCHANNEL,
      KC_HOSTNAME_URL,
      KC_HTTP_ENABLED,
      KC_HTTP_HOST,
      KC_HTTP_PORT,
      KC_HTTP_RELATIVE_PATH,
      KC_HTTPS_CERTIFICATE_FILE,
      KC_HTTPS_CERTIFICATE_KEY_FILE,
      KC_HTTPS_CIPHER_SUITES,
      KC_HTTPS_CLIENT_AUTH,
      KC_HTTPS_KEY_STORE_FILE,
      KC_HTTPS_KEY_STORE_PASSWORD,
      KC_HTTPS_KEY_STORE_TYPE,
      KC_HTTPS_PORT,
      KC_HTTPS_PROTOCOLS,
      KC_HTTPS_TRUST_STORE_FILE,
      KC_HTTPS_TRUST_STORE_PASSWORD,
      KC_HTTPS_TRUST_STORE_TYPE,
      KC_CONFIG_KEYSTORE,
      KC_CONFIG_KEYSTORE_PASSWORD,
      KC_CONFIG_KEYSTORE_TYPE,
      KC_METRICS_ENABLED,
      KC_PROXY,
      KC_VAULT,
      KC_VAULT_DIR,
      KC_VAULT_FILE,
      KC_VAULT_PASS,
      KC_VAULT_TYPE,
      KC_LOG,
      KC_LOG_CONSOLE_COLOR,
      KC_LOG_CONSOLE_FORMAT,
      KC_LOG_CONSOLE_OUTPUT,
      KC_LOG_FILE,
      KC_LOG_FILE_FORMAT,
      KC_LOG_FILE_OUTPUT,
      KC_LOG_GELF_FACILITY,
      KC_LOG_GELF_HOST,
      KC_LOG_GELF_INCLUDE_LOCATION,
      KC_LOG_GELF_INCLUDE_MESSAGE_PARAMETERS,
      KC_LOG_GELF_INCLUDE_STACK_TRACE,
      KC_LOG_GELF_LEVEL,
      KC_LOG_GELF_MAX_MESSAGE_SIZE,
      KC_LOG_GELF_PORT,
      KC_LOG_GELF_TIMESTAMP_FORMAT,
      KC_LOG_LEVEL,
      KC_FIPS_MODE,
      KC_DIR,
      KC_REALM,
      KC_USERS,
      KC_USERS_PER_FILE,
      KC_FILE,
      KC_OVERRIDE
    )

    /**
     * Legacy names: the DB_ group plus KEYCLOAK_USER and KEYCLOAK_PASSWORD. No name appears both
     * in this list and in ALL_ENVS.
     */
    val ALL_LEGACY_ENVS = listOf(
      DB_VENDOR,
      DB_ADDR,
      DB_PORT,
      DB_DATABASE,
      DB_USER,
      DB_PASSWORD,
      KEYCLOAK_USER,
      KEYCLOAK_PASSWORD,
    )
  }
}
