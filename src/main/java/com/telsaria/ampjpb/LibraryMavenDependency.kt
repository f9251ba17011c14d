/*
 * Defines an immutable Maven dependency value: a "group:artifact:version" coordinate string plus a
 * flag for pulling transitive dependencies, with a companion catalog of ready-made instances for
 * Spring, Jakarta, Hibernate and other libraries. Spring Boot entries go through boot, which fixes
 * the org.springframework.boot group and falls back to the Boot 3 version, and boot hands off to
 * buildDependency, which joins the parts with colons. All other entries call the constructor
 * directly with a literal coordinate. Being a data class, instances compare equal only when both
 * fields match.
 */
package com.telsaria.ampjpb

data class LibraryMavenDependency(
    val mavenCoordinates: String,
    val includeTransitiveDependencies: Boolean = true,
) {
    companion object {
        /**
         * These constants feed boot; SPRING_BOOT_3_VERSION is also boot's default version, so any
         * call that omits the version resolves to 3.3.2.
         */
        const val SPRING_BOOT_2_VERSION = "2.7.18"
        const val SPRING_BOOT_3_VERSION = "3.3.2"
        const val SPRING_BOOT_4_VERSION = "4.0.5"
        const val SECURITY_2_VERSION = "5.8.10"
        const val SECURITY_3_VERSION = "6.0.1"

        /**
         * The suffix after the underscore marks the Spring Boot major line, matching the version
         * constant passed in.
         */
        val springBoot_2 = boot("spring-boot", SPRING_BOOT_2_VERSION)
        val springBoot_3 = boot("spring-boot", SPRING_BOOT_3_VERSION)
        val springBoot_4 = boot("spring-boot", SPRING_BOOT_4_VERSION)

        val springBootJpa_4 = boot("spring-boot-jpa", SPRING_BOOT_4_VERSION)

        /**
         * No version argument, so this gets the default; boot("spring-boot-autoconfigure") yields
         * "org.springframework.boot:spring-boot-autoconfigure:3.3.2", which is why it carries the
         * _3 suffix.
         */
        val springBootAutoConfigure_3 = boot("spring-boot-autoconfigure")

        /**
         * The Boot 2 variant must name SPRING_BOOT_2_VERSION explicitly, otherwise it would
         * silently resolve to the Boot 3 version like the next line.
         */
        val springBootDataJpa_2 = boot("spring-boot-starter-data-jpa", SPRING_BOOT_2_VERSION)
        val springBootDataJpa_3 = boot("spring-boot-starter-data-jpa")
        val springBootDataJdbc_3 = boot("spring-boot-starter-data-jdbc")

        val springBootTest_3 = boot("spring-boot-test")
        val springBootTestAutoconfigure_3 = boot("spring-boot-test-autoconfigure")
        val springBootStarterTest_3 = boot("spring-boot-starter-test")
        val springBootStarterWeb_3 = boot("spring-boot-starter-web")
        val springBootValidationStarter_3 = boot("spring-boot-starter-validation")

        /**
         * From here on, versions live inside the coordinate literal and are not tied to the
         * constants above, so changing a constant does not move these entries.
         */
        val springContext_5_3_25 = LibraryMavenDependency("org.springframework:spring-context:5.3.25")
        val springContext_6_0_7 = LibraryMavenDependency("org.springframework:spring-context:6.0.7")
        val springContext_7_0_6 = LibraryMavenDependency("org.springframework:spring-context:7.0.6")

        val springWeb_5_3_25 = LibraryMavenDependency("org.springframework:spring-web:5.3.25")
        val springWeb_6_0_10 = LibraryMavenDependency("org.springframework:spring-web:6.0.10")

        val springDataCommons_2 = LibraryMavenDependency("org.springframework.data:spring-data-commons:2.7.18")
        val springDataCommons_3 = LibraryMavenDependency("org.springframework.data:spring-data-commons:3.3.2")

        val springCore_5_3_25 = LibraryMavenDependency("org.springframework:spring-core:5.3.25")
        val springCore_6_1_9 = LibraryMavenDependency("org.springframework:spring-core:6.1.9")

        val webflux_6_1_2 = LibraryMavenDependency("org.springframework:spring-webflux:6.1.2")
        val mongo_4_0_0 = LibraryMavenDependency("org.springframework.data:spring-data-mongodb:4.0.0")
        val jdbc_3 = LibraryMavenDependency("org.springframework.data:spring-data-jdbc:3.3.2")
        val springTx_5_3_7 = LibraryMavenDependency("org.springframework:spring-tx:5.3.7")
        val kafka_3_0_1 = LibraryMavenDependency("org.springframework.kafka:spring-kafka:3.0.1")
        val springTest_6_0_9 = LibraryMavenDependency("org.springframework:spring-test:6.0.9")

        val springDocOpenApiCommon_2_5_0 = LibraryMavenDependency("org.springdoc:springdoc-openapi-starter-common:2.5.0")

        val jakartaValidation_3_0_2 = LibraryMavenDependency("jakarta.validation:jakarta.validation-api:3.0.2")
        val jakartaValidation_2_0_2 = LibraryMavenDependency("jakarta.validation:jakarta.validation-api:2.0.2")
        val jakartaAnnotation_3_0_0 = LibraryMavenDependency("jakarta.annotation:jakarta.annotation-api:3.0.0")

        val jakartaPersistence_3_2_0 = LibraryMavenDependency("jakarta.persistence:jakarta.persistence-api:3.2.0")
        val javaxPersistence_2_2 = LibraryMavenDependency("javax.persistence:javax.persistence-api:2.2")

        val hibernate_6_1_1 = LibraryMavenDependency("org.hibernate:hibernate-core:6.1.1.Final")
        /**
         * Hibernate 7 uses the org.hibernate.orm group, while the 5.x and 6.1.1 entries use
         * org.hibernate.
         */
        val hibernate_7_0_0 = LibraryMavenDependency("org.hibernate.orm:hibernate-core:7.0.0.Final")
        val hibernate_5_4_15 = LibraryMavenDependency("org.hibernate:hibernate-core:5.4.15.Final")
        val hibernateEnvers_5_4_15 = LibraryMavenDependency("org.hibernate:hibernate-envers:5.4.15.Final")
        val hypersistenceHibernate52_3_5_1 = LibraryMavenDependency("io.hypersistence:hypersistence-utils-hibernate-52:3.5.1")
        val valdmihalceaHibernate52_2_10_0 = LibraryMavenDependency("com.vladmihalcea:hibernate-types-52:2.10.0")

        val lombok_1_18_30 = LibraryMavenDependency("org.projectlombok:lombok:1.18.30")
        val mapstruct_1_6_0 = LibraryMavenDependency("org.mapstruct:mapstruct:1.6.0")
        val modelMapper_3_1_1 = LibraryMavenDependency("org.modelmapper:modelmapper:3.1.1")

        val blazePersistence_1_6_8 = LibraryMavenDependency("com.blazebit:blaze-persistence-entity-view-api:1.6.8")
        val reactAdminUtils_0_2 = LibraryMavenDependency("io.amplicode:react-admin-utils-starter:0.2.0")
        val liquibase_3_3_2 = LibraryMavenDependency("org.liquibase:liquibase-core:3.3.2")

        val kotlinStdLib_1_9_20 = LibraryMavenDependency("org.jetbrains.kotlin:kotlin-stdlib:1.9.20")
        val aspectjrt_1_9_20 = LibraryMavenDependency("org.aspectj:aspectjrt:1.9.20")


        /**
         * Only the artifact name varies per call; for example boot("spring-boot-starter-web")
         * builds "org.springframework.boot:spring-boot-starter-web:3.3.2".
         */
        fun boot(name: String, version: String = SPRING_BOOT_3_VERSION): LibraryMavenDependency =
            buildDependency("org.springframework.boot", name, version)

        /** Utils over [LibraryMavenDependency] constructor */
        fun buildDependency(
            groupName: String,
            libName: String,
            version: String,
            includeTransitiveDependencies: Boolean = true,
        ): LibraryMavenDependency =
            LibraryMavenDependency("$groupName:$libName:$version", includeTransitiveDependencies)
    }
}
