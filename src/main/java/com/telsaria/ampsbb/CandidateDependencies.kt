/*
 * Defines the library coordinates (group id, artifact id, scope and sometimes a pinned version)
 * that the program can offer as dependencies, grouped into nested singleton objects by area. Most
 * entries are fixed values. Entries whose coordinates differ between Spring Boot lines are wrapped
 * in BootVerDepended, which receives one pair per starting version; BootVerDepended decides which
 * pair applies. BlazePersistence and JDBC build or pick a dependency from their inputs instead:
 * Blaze artifact names get suffixes from Jakarta and version checks, and JDBC maps a DbType to its
 * driver. All members are read-only, and each nested object builds its values when it is first
 * accessed.
 */
package com.telsaria.ampsbb

import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.CandidateDependencyScope
import com.telsaria.ampsbb.model.dependency.SpringVersion

object CandidateDependencies {

    object Spring {

        object Security {
            /**
             * Plain security add-ons carry no version argument, so their version is whatever the
             * CandidateDependency constructor defaults to.
             */
            val ldap = CandidateDependency("org.springframework.security", "spring-security-ldap", CandidateDependencyScope.COMPILE)
            val saml2Provider = CandidateDependency("org.springframework.security", "spring-security-saml2-service-provider", CandidateDependencyScope.COMPILE)
            /**
             * Three pairs keyed by starting Boot version. Only the 3.0.0 pair pins a version
             * (1.1.0 via withVersion), and it uses the Spring Security group; the 3.1.0 and 4.0.0
             * pairs switch to Boot starters with different artifact ids.
             */
            val oauth2authorizationServer = BootVerDepended(
                SpringVersion("3.0.0") to CandidateDependency("org.springframework.security", "spring-security-oauth2-authorization-server", CandidateDependencyScope.COMPILE).withVersion("1.1.0"),
                SpringVersion("3.1.0") to CandidateDependency("org.springframework.boot", "spring-boot-starter-oauth2-authorization-server", CandidateDependencyScope.COMPILE),
                SpringVersion("4.0.0") to CandidateDependency("org.springframework.boot", "spring-boot-starter-security-oauth2-authorization-server", CandidateDependencyScope.COMPILE),
            )
            /**
             * Two pairs only: the resource server starter was renamed for the 4.0.0 line, and
             * neither pair pins a version.
             */
            val oauth2resourceServer = BootVerDepended(
                SpringVersion("3.0.0") to CandidateDependency("org.springframework.boot", "spring-boot-starter-oauth2-resource-server", CandidateDependencyScope.COMPILE),
                SpringVersion("4.0.0") to CandidateDependency("org.springframework.boot", "spring-boot-starter-security-oauth2-resource-server", CandidateDependencyScope.COMPILE),
            )
        }

        object Cloud {
            val configClient = CandidateDependency("org.springframework.cloud", "spring-cloud-starter-config", CandidateDependencyScope.COMPILE)
            /**
             * Sleuth is the only Cloud entry with a pinned version (3.1.9); the other Cloud
             * entries pass no version.
             */
            val sleuth = CandidateDependency("org.springframework.cloud", "spring-cloud-starter-sleuth", CandidateDependencyScope.COMPILE, version = "3.1.9")
            val cloudStreams = CandidateDependency("org.springframework.cloud", "spring-cloud-stream", CandidateDependencyScope.COMPILE)
            val apacheKafka = CandidateDependency("org.springframework.cloud", "spring-cloud-starter-stream-kafka", CandidateDependencyScope.COMPILE)
            val kafkaStreams = CandidateDependency("org.springframework.cloud", "spring-cloud-stream-binder-kafka-streams", CandidateDependencyScope.COMPILE)
            val eurekaServer = CandidateDependency("org.springframework.cloud", "spring-cloud-netflix-eureka-server", CandidateDependencyScope.COMPILE)
        }

        val boot = CandidateDependency("org.springframework.boot", "spring-boot", CandidateDependencyScope.COMPILE)
        val dataJpa = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-jpa", CandidateDependencyScope.COMPILE)
        val dataJdbc = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-jdbc", CandidateDependencyScope.COMPILE)
        /**
         * Unlike the other data entries, R2DBC points at the Spring Data module in
         * org.springframework.data rather than a Boot starter.
         */
        val dataR2dbc = CandidateDependency("org.springframework.data", "spring-data-r2dbc", CandidateDependencyScope.COMPILE)
        val dataMongoDb = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-mongodb", CandidateDependencyScope.COMPILE)
        val dataMongoDbReactive = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-mongodb-reactive", CandidateDependencyScope.COMPILE)
        val dataRedis = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-redis", CandidateDependencyScope.COMPILE)
        val dataRedisReactive = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-redis-reactive", CandidateDependencyScope.COMPILE)
        val dataCasandra = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-cassandra", CandidateDependencyScope.COMPILE)
        val dataCasandraReactive = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-cassandra-reactive", CandidateDependencyScope.COMPILE)
        val dataCouchbase = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-couchbase", CandidateDependencyScope.COMPILE)
        val dataCouchbaseReactive = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-couchbase-reactive", CandidateDependencyScope.COMPILE)
        val dataElasticsearch = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-elasticsearch", CandidateDependencyScope.COMPILE)
        val dataNeo4j = CandidateDependency("org.springframework.boot", "spring-boot-starter-data-neo4j", CandidateDependencyScope.COMPILE)
        val security = CandidateDependency("org.springframework.boot", "spring-boot-starter-security", CandidateDependencyScope.COMPILE)
        /**
         * OAuth2 client coordinates change at the 4.0.0 line, where the starter name gains a
         * "security-" infix.
         */
        val oauth2 = BootVerDepended(
            SpringVersion("3.0.0") to CandidateDependency("org.springframework.boot", "spring-boot-starter-oauth2-client", CandidateDependencyScope.COMPILE),
            SpringVersion("4.0.0") to CandidateDependency("org.springframework.boot", "spring-boot-starter-security-oauth2-client", CandidateDependencyScope.COMPILE),
        )
        /**
         * The Boot 4 Web MVC starter below is a separate plain entry, not a BootVerDepended pair,
         * so nothing in this file chooses between the two.
         */
        val webMvc = CandidateDependency("org.springframework.boot", "spring-boot-starter-web", CandidateDependencyScope.COMPILE)
        val webMvc_boot4 = CandidateDependency("org.springframework.boot", "spring-boot-starter-webmvc", CandidateDependencyScope.COMPILE)
        val actuator = CandidateDependency("org.springframework.boot", "spring-boot-starter-actuator", CandidateDependencyScope.COMPILE)
        val validation = CandidateDependency("org.springframework.boot", "spring-boot-starter-validation", CandidateDependencyScope.COMPILE)
        /**
         * Below 4.0.0 the plain spring-kafka library is used; from 4.0.0 a Boot starter in the
         * Boot group replaces it.
         */
        val kafka = BootVerDepended(
            SpringVersion("3.0.0") to CandidateDependency("org.springframework.kafka", "spring-kafka", CandidateDependencyScope.COMPILE),
            SpringVersion("4.0.0") to CandidateDependency("org.springframework.boot", "spring-boot-starter-kafka", CandidateDependencyScope.COMPILE),
        )
        val dataCommons = CandidateDependency("org.springframework.data", "spring-data-commons", CandidateDependencyScope.COMPILE)
        val webFlux = CandidateDependency("org.springframework.boot", "spring-boot-starter-webflux", CandidateDependencyScope.COMPILE)

    }

    object Micrometer {
        /**
         * Tracing entries come in bridge/exporter pairs: Brave with its Zipkin reporter, and
         * OpenTelemetry with Zipkin or OTLP exporters.
         */
        val tracing = CandidateDependency("io.micrometer", "micrometer-tracing", CandidateDependencyScope.COMPILE)

        val brave = CandidateDependency("io.micrometer", "micrometer-tracing-bridge-brave", CandidateDependencyScope.COMPILE)
        val braveWithZipkin = CandidateDependency("io.zipkin.reporter2", "zipkin-reporter-brave", CandidateDependencyScope.COMPILE)

        val otel = CandidateDependency("io.micrometer", "micrometer-tracing-bridge-otel", CandidateDependencyScope.COMPILE)
        val otelWithZipkin = CandidateDependency("io.opentelemetry", "opentelemetry-exporter-zipkin", CandidateDependencyScope.COMPILE)
        val otelWithOtlp = CandidateDependency("io.opentelemetry", "opentelemetry-exporter-otlp", CandidateDependencyScope.COMPILE)

        val wavefrontStarter = CandidateDependency("com.wavefront", "wavefront-spring-boot-starter", CandidateDependencyScope.COMPILE)
        /**
         * The Wavefront registry and reporter use RUNTIME scope; every other entry in this object
         * uses COMPILE.
         */
        val wavefrontRegistry = CandidateDependency("io.micrometer", "micrometer-registry-wavefront", CandidateDependencyScope.RUNTIME)
        val wavefrontReporter = CandidateDependency("io.micrometer", "micrometer-tracing-reporter-wavefront", CandidateDependencyScope.RUNTIME)

        val registryPrometheus = CandidateDependency("io.micrometer", "micrometer-registry-prometheus", CandidateDependencyScope.COMPILE)
    }

    object BlazePersistence {

        /**
         * Shared by every Blaze Persistence artifact built below, so changing it moves the five
         * base artifacts and all three integration artifacts together.
         */
        private const val blazePersistenceVersion = "1.6.9"

        /**
         * Builds a fresh list of five artifacts on each call. Only the artifact id changes with
         * isJakartaProject: true appends "-jakarta", so core-api becomes
         * blaze-persistence-core-api-jakarta. The two API artifacts use COMPILE scope; the two
         * impl artifacts and the entity-view processor use RUNTIME.
         */
        fun getBaseDependencies(isJakartaProject: Boolean): List<CandidateDependency> {
            val artifactIdPostfix = if (isJakartaProject) "-jakarta" else ""
            val coreApi =  CandidateDependency(
                groupId = "com.blazebit",
                artifactId = "blaze-persistence-core-api${artifactIdPostfix}",
                scope = CandidateDependencyScope.COMPILE,
                version = blazePersistenceVersion
            )
            val coreImpl = CandidateDependency(
                groupId = "com.blazebit",
                artifactId = "blaze-persistence-core-impl${artifactIdPostfix}",
                scope = CandidateDependencyScope.RUNTIME,
                version = blazePersistenceVersion
            )
            val entityViewApi = CandidateDependency(
                groupId = "com.blazebit",
                artifactId = "blaze-persistence-entity-view-api${artifactIdPostfix}",
                scope = CandidateDependencyScope.COMPILE,
                version = blazePersistenceVersion
            )
            val entityViewImpl = CandidateDependency(
                groupId = "com.blazebit",
                artifactId = "blaze-persistence-entity-view-impl${artifactIdPostfix}",
                scope = CandidateDependencyScope.RUNTIME,
                version = blazePersistenceVersion
            )
            val entityViewProcessor = CandidateDependency(
                groupId = "com.blazebit",
                artifactId = "blaze-persistence-entity-view-processor${artifactIdPostfix}",
                scope = CandidateDependencyScope.RUNTIME,
                version = blazePersistenceVersion
            )
            // The list order is core API, core impl, entity-view API, entity-view impl, processor.
            return listOf(coreApi, coreImpl, entityViewApi, entityViewImpl, entityViewProcessor)
        }

        /**
         * A single threshold decides the artifact: for a version at or above 6.0 the "-6.0" suffix
         * is added, otherwise no suffix. For example, 5.3 yields
         * blaze-persistence-integration-entity-view-spring, and 6.1 yields
         * blaze-persistence-integration-entity-view-spring-6.0.
         */
        fun getSpringIntegrationDependency(version: SpringVersion): CandidateDependency {
            val artifactIdPostfix = if (version >= SpringVersion("6.0"))"-6.0" else ""
            return CandidateDependency(
                groupId = "com.blazebit",
                artifactId = "blaze-persistence-integration-entity-view-spring${artifactIdPostfix}",
                scope = CandidateDependencyScope.RUNTIME,
                version = blazePersistenceVersion
            )
        }

        /**
         * Returns null when springDataVersion is below 1.0; otherwise it returns a COMPILE-scoped
         * Spring Data integration artifact whose suffix is chosen from both versions.
         */
        fun getEntityViewSpringDataIntegrationDependency(
            springDataVersion: SpringVersion,
            springVersion: SpringVersion
        ): CandidateDependency? {
            // Branches are tested top to bottom and the first true one wins, so order matters. The
            // "3.1" suffix needs both Spring Data 3.0+ and Spring 6.0+. For Spring Data 3.1 with
            // Spring 5.3 the first branch fails and the second matches, giving "2.7". Spring Data
            // 2.4.2 gives "2.4", and 1.5 gives "1.x".
            val artifactIdPostfix = when {
                springDataVersion >= SpringVersion("3.0") && springVersion >= SpringVersion("6.0") ->"3.1"
                springDataVersion >= SpringVersion("2.7") -> "2.7"
                springDataVersion >= SpringVersion("2.6") -> "2.6"
                springDataVersion >= SpringVersion("2.5") -> "2.5"
                springDataVersion >= SpringVersion("2.4") -> "2.4"
                springDataVersion >= SpringVersion("2.3") -> "2.3"
                springDataVersion >= SpringVersion("2.2") -> "2.2"
                springDataVersion >= SpringVersion("2.1") -> "2.1"
                springDataVersion >= SpringVersion("2.0") -> "2.0"
                springDataVersion >= SpringVersion("1.0") -> "1.x"
                else -> return null
            }
            // The suffix is joined with a hyphen, for example
            // blaze-persistence-integration-spring-data-2.7.
            return CandidateDependency(
                groupId = "com.blazebit",
                artifactId = "blaze-persistence-integration-spring-data-$artifactIdPostfix",
                scope =CandidateDependencyScope.COMPILE,
                version = blazePersistenceVersion
            )
        }

        /**
         * The version argument is a SpringVersion used only for ordered comparison against the
         * thresholds below. A null result means the version is below 4.2, with no matching
         * Hibernate integration.
         */
        fun getHibernateIntegrationDependency(
            version: SpringVersion,
            isJakartaProject: Boolean
        ): CandidateDependency? {
            // First match wins, top down. Jakarta only matters in the 5.5 and 5.6 ranges: 6.0 with
            // Jakarta gives "5.6-jakarta", while 6.0 without it gives "5.6". Anything at or above
            // 6.2 gives "6.2" whatever the flag. The 5.0 to 5.1 range maps to "5" rather than
            // "5.0".
            val artifactIdPostfix = when {
                version >= SpringVersion("6.2") -> "6.2"
                version >= SpringVersion("5.6") && isJakartaProject -> "5.6-jakarta"
                version >= SpringVersion("5.6") -> "5.6"
                version >= SpringVersion("5.5") && isJakartaProject -> "5.5-jakarta"
                version >= SpringVersion("5.5") -> "5.5"
                version >= SpringVersion("5.4") -> "5.4"
                version >= SpringVersion("5.3") -> "5.3"
                version >= SpringVersion("5.2") -> "5.2"
                version >= SpringVersion("5.0") -> "5"
                version >= SpringVersion("4.3") -> "4.3"
                version >= SpringVersion("4.2") -> "4.2"
                else -> return null
            }
            // The resulting artifact uses RUNTIME scope, for example
            // blaze-persistence-integration-hibernate-5.6-jakarta.
            return CandidateDependency(
                groupId = "com.blazebit",
                artifactId = "blaze-persistence-integration-hibernate-$artifactIdPostfix",
                scope = CandidateDependencyScope.RUNTIME,
                version = blazePersistenceVersion
            )
        }

    }

    object Hibernate {
        /**
         * Hibernate Search entries pass no version argument.
         */
        val search = CandidateDependency("org.hibernate", "hibernate-search-orm", CandidateDependencyScope.COMPILE)
        val elasticsearch = CandidateDependency("org.hibernate", "hibernate-search-elasticsearch", CandidateDependencyScope.COMPILE)
    }

    object Hibernate52 {
        /**
         * The Hypersistence objects each hold one artifact per Hibernate line (5.2, 5.5, 6.0, 6.2,
         * 6.3), and all are pinned to 3.7.5; a version bump has to touch every one of them.
         */
        val types = CandidateDependency("io.hypersistence", "hypersistence-utils-hibernate-52", CandidateDependencyScope.COMPILE, version = "3.7.5")
    }

    object Hibernate55 {
        val types = CandidateDependency("io.hypersistence", "hypersistence-utils-hibernate-55", CandidateDependencyScope.COMPILE, version = "3.7.5")
    }

    object Hibernate6 {
        val types = CandidateDependency("io.hypersistence", "hypersistence-utils-hibernate-60", CandidateDependencyScope.COMPILE, version = "3.7.5")
    }

    object Hibernate62 {
        val types = CandidateDependency("io.hypersistence", "hypersistence-utils-hibernate-62", CandidateDependencyScope.COMPILE, version = "3.7.5")
    }

    object Hibernate63 {
        val types = CandidateDependency("io.hypersistence", "hypersistence-utils-hibernate-63", CandidateDependencyScope.COMPILE, version = "3.7.5")
    }

    object DbMigration {
        /**
         * Before the 4.0.0 line the raw liquibase-core library is used; from 4.0.0 a Boot starter
         * is used.
         */
        val liquibase = BootVerDepended(
            SpringVersion("3.0.0") to CandidateDependency("org.liquibase", "liquibase-core", CandidateDependencyScope.COMPILE),
            SpringVersion("4.0.0") to CandidateDependency("org.springframework.boot", "spring-boot-starter-liquibase", CandidateDependencyScope.COMPILE)
        )
        /**
         * Flyway follows the same split as Liquibase: flyway-core below 4.0.0, the Boot starter
         * from 4.0.0.
         */
        val flyway = BootVerDepended(
            SpringVersion("3.0.0") to CandidateDependency("org.flywaydb", "flyway-core", CandidateDependencyScope.COMPILE),
            SpringVersion("4.0.0") to CandidateDependency("org.springframework.boot", "spring-boot-starter-flyway", CandidateDependencyScope.COMPILE)
        )
        /**
         * Of the database-specific Flyway modules, only PostgreSQL and HSQL pin a version
         * (10.12.0); the MySQL, SQL Server and Oracle modules pass none.
         */
        val flywayMysql = CandidateDependency("org.flywaydb", "flyway-mysql", CandidateDependencyScope.COMPILE)
        val flywayPostgres = CandidateDependency("org.flywaydb", "flyway-database-postgresql", CandidateDependencyScope.COMPILE, version = "10.12.0")
        val flywayHsql = CandidateDependency("org.flywaydb", "flyway-database-hsqldb", CandidateDependencyScope.COMPILE, version = "10.12.0")
        val flywayMssql = CandidateDependency("org.flywaydb", "flyway-sqlserver", CandidateDependencyScope.COMPILE)
        val flywayOracle = CandidateDependency("org.flywaydb", "flyway-database-oracle", CandidateDependencyScope.COMPILE)
    }

    object Testcontainers {
        /**
         * Every entry here uses TEST scope, so none of them is meant for the main classpath.
         */
        val springBootTestContainers = CandidateDependency("org.springframework.boot", "spring-boot-testcontainers", CandidateDependencyScope.TEST)
        val junitTestContainers = CandidateDependency("org.testcontainers", "junit-jupiter", CandidateDependencyScope.TEST)
        val postgresqlTestContainers = CandidateDependency("org.testcontainers", "postgresql", CandidateDependencyScope.TEST)
    }

    object JDBC {
        /**
         * Each driver uses RUNTIME scope, since application code reaches it through JDBC rather
         * than by compiling against it.
         */
        val h2 = CandidateDependency("com.h2database", "h2", CandidateDependencyScope.RUNTIME)
        val postgres = CandidateDependency("org.postgresql", "postgresql", CandidateDependencyScope.RUNTIME)
        val hsql = CandidateDependency("org.hsqldb", "hsqldb", CandidateDependencyScope.RUNTIME)
        val mssql = CandidateDependency("com.microsoft.sqlserver", "mssql-jdbc", CandidateDependencyScope.RUNTIME)
        /**
         * Private, yet still handed out through getDependency for DbType.MSSQL_JTDS.
         */
        private val jtds = CandidateDependency("net.sourceforge.jtds", "jtds", CandidateDependencyScope.RUNTIME)
        val oracle = CandidateDependency("com.oracle.database.jdbc", "ojdbc11", CandidateDependencyScope.RUNTIME)

        /**
         * Both the older mysql-connector-java coordinates and the newer com.mysql coordinates are
         * defined, but getDependency returns only the latter.
         */
        val mysql = CandidateDependency("mysql", "mysql-connector-java", CandidateDependencyScope.RUNTIME)
        val mysqlJ = CandidateDependency("com.mysql", "mysql-connector-j", CandidateDependencyScope.RUNTIME)
        val maria = CandidateDependency("org.mariadb.jdbc", "mariadb-java-client", CandidateDependencyScope.RUNTIME)

        /**
         * Lists exactly the three dependencies that getPresentableName can name.
         */
        val all = listOf(h2, hsql, postgres)

        /**
         * Matches by equality against h2, hsql and postgres only. Any other dependency, such as
         * JDBC.mssql, throws a RuntimeException, so callers should pass only members of all.
         */
        fun getPresentableName(dependency: CandidateDependency): String = when (dependency) {
            h2 -> "H2"
            hsql -> "HSQL"
            postgres -> "PostgreSQL"
            else -> throw RuntimeException("Not a JDBC dependency")
        }

        /**
         * Several DbType values share one driver: both Oracle variants map to ojdbc11, the three
         * HSQL variants to hsqldb, and both MySQL variants to mysql-connector-j. Any DbType not
         * listed returns null, which callers have to handle.
         */
        fun getDependency(dbType: DbType): CandidateDependency? = when (dbType) {
            DbType.POSTGRES -> JDBC.postgres
            DbType.MSSQL -> JDBC.mssql
            DbType.MSSQL_JTDS -> JDBC.jtds
            DbType.ORACLE_SID, DbType.ORACLE -> JDBC.oracle
            DbType.HSQL, DbType.HSQL_INMEMORY, DbType.HSQL_FILE -> JDBC.hsql
            DbType.MYSQL, DbType.MYSQL_51 -> JDBC.mysqlJ
            DbType.MARIA -> JDBC.maria
            DbType.H2 -> JDBC.h2 //todo Is there an actual use for h2 in a regular project?
            else -> null
        }
    }

    object Misc {
        /**
         * Envers is the Spring Data module and passes no version argument.
         */
        val envers = CandidateDependency("org.springframework.data", "spring-data-envers", CandidateDependencyScope.COMPILE)
        /**
         * The mapstruct library and its annotation processor are both pinned to 1.6.0, and they
         * should stay equal when either one is changed.
         */
        val mapstruct = CandidateDependency("org.mapstruct", "mapstruct", CandidateDependencyScope.COMPILE).withVersion("1.6.0")
        val mapstructProcessor = CandidateDependency("org.mapstruct", "mapstruct-processor", CandidateDependencyScope.COMPILE).withVersion("1.6.0")
        val hikari = CandidateDependency("com.zaxxer", "HikariCP", CandidateDependencyScope.COMPILE)
        val dbcp2 = CandidateDependency("org.apache.commons", "commons-dbcp2", CandidateDependencyScope.COMPILE)
        /**
         * Lombok and the Lombok–MapStruct binding are pinned separately (1.18.30 and 0.2.0); the
         * binding is the entry that combines them.
         */
        val lombok = CandidateDependency("org.projectlombok", "lombok", CandidateDependencyScope.COMPILE).withVersion("1.18.30")
        val lombokMapstructBinding = CandidateDependency("org.projectlombok", "lombok-mapstruct-binding", CandidateDependencyScope.COMPILE).withVersion("0.2.0")
        /**
         * DEVELOPMENT is the only place this scope is used in this file.
         */
        val devtools = CandidateDependency("org.springframework.boot", "spring-boot-devtools", CandidateDependencyScope.DEVELOPMENT)
        val modelMapper = CandidateDependency("org.modelmapper", "modelmapper", CandidateDependencyScope.COMPILE).withVersion("3.1.1")
    }

    /**
     * Top-level entry outside every nested object, pinned to 3.5.8 with withVersion.
     */
    val reactorCore = CandidateDependency("io.projectreactor", "reactor-core", CandidateDependencyScope.COMPILE).withVersion("3.5.8")

}
