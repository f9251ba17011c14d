/*
 * Holds fully qualified Java class and annotation names, plus some Spring property keys, version
 * strings and Kafka config key tables, all as plain strings, so matching against them is a string
 * comparison and nothing here references the classes themselves. Simple values are const val,
 * which the compiler inlines into every caller. The maps, list and sets are ordinary vals, built
 * in declaration order when the enclosing object is first initialized. Nested objects group names
 * by area and are reached by qualified path, such as SpringConstants.Data.Jdbc.QUERY_FQN. There is
 * no mutable state; the only ordering rule is the initialization order of the collection vals.
 */
package com.telsaria.ampjpb.util

/**
 * Singleton holder with no behavior. Because const values are inlined at compile time, changing
 * one here only affects callers that are recompiled.
 */
object SpringConstants {

    /**
     * PropertySources is the container annotation that wraps repeated PropertySource annotations,
     * so both names are needed to find every property source declaration.
     */
    const val PROPERTY_SOURCES_FQN = "org.springframework.context.annotation.PropertySources"
    const val PROPERTY_SOURCE_FQN = "org.springframework.context.annotation.PropertySource"
    const val CONFIGURATION_FQN = "org.springframework.context.annotation.Configuration"
    const val SPRING_BOOT_APPLICATION_FQN = "org.springframework.boot.autoconfigure.SpringBootApplication"
    const val BEAN_FQN = "org.springframework.context.annotation.Bean"
    const val VALUE_FQN = "org.springframework.beans.factory.annotation.Value"
    const val CONFIGURATION_PROPERTIES_FQN = "org.springframework.boot.context.properties.ConfigurationProperties"

    /**
     * The paging types come from the store-neutral org.springframework.data.domain package. The
     * exception is PageableDefault, which lives in the web package.
     */
    const val PAGE_FQN = "org.springframework.data.domain.Page"
    const val PAGEABLE_FQN = "org.springframework.data.domain.Pageable"
    const val LIMIT_FQN = "org.springframework.data.domain.Limit"
    const val PAGE_REQUEST_FQN = "org.springframework.data.domain.PageRequest"
    const val PAGEABLE_DEFAULT_ANNOTATION_FQN = "org.springframework.data.web.PageableDefault"

    /**
     * JPA-specific names sit next to their relational counterparts in this block. Query and
     * Criteria here belong to the relational query package, not to JPA.
     */
    const val PAGEABLE_UTILS_FQN = "org.springframework.data.jpa.support.PageableUtils"
    const val SORT_FQN = "org.springframework.data.domain.Sort"
    const val SPECIFICATION_FQN = "org.springframework.data.jpa.domain.Specification"
    const val JDBC_QUERY_FQN = "org.springframework.data.relational.core.query.Query"
    const val JDBC_CRITERIA_FQN = "org.springframework.data.relational.core.query.Criteria"
    /**
     * Uses the javax.persistence package name rather than jakarta.persistence, and a string
     * comparison matches only the exact name written here.
     */
    const val PREDICATE_FQN = "javax.persistence.criteria.Predicate"
    /**
     * Names the JPA repository Query annotation. Data.Jdbc.QUERY_FQN has the same simple name in a
     * different package, so always refer to the one you mean by its full path.
     */
    const val QUERY_FQN = "org.springframework.data.jpa.repository.Query"
    const val PROCEDURE_FQN = "org.springframework.data.jpa.repository.query.Procedure"
    const val MODIFYING_FQN = "org.springframework.data.jpa.repository.Modifying"
    const val TRANSACTIONAL_FQN = "org.springframework.transaction.annotation.Transactional"
    const val PARAM_FQN = "org.springframework.data.repository.query.Param"
    const val ASYNC_FQN = "org.springframework.scheduling.annotation.Async"

    const val JPA_SPECIFICATION_FQN = "org.springframework.data.jpa.repository.JpaSpecificationExecutor"
    const val ENTITY_GRAPH_FQN = "org.springframework.data.jpa.repository.EntityGraph"
    /**
     * A string template over another const is still a compile-time constant. The result is
     * ENTITY_GRAPH_FQN + ".EntityGraphType.LOAD", which uses dots between nested names, not the
     * JVM binary form with '$'.
     */
    const val ENTITY_GRAPH_LOAD_TYPE_FQN = "$ENTITY_GRAPH_FQN.EntityGraphType.LOAD"

    const val STREAMABLE_FQN = "org.springframework.data.util.Streamable"

    /**
     * A property key, not a class name, so it is compared against configuration file keys rather
     * than against types.
     */
    const val PROPERTIES_ACTIVATE_ON_PROFILE = "spring.config.activate.on-profile"
    /**
     * Holds a qualified class name even though, unlike most neighbours, it lacks the FQN suffix.
     */
    const val PAGED_MODEL = "org.springframework.data.web.PagedModel"

    const val ENABLE_SPRING_WEB_SUPPORT_ANNOTATION = "org.springframework.data.web.config.EnableSpringDataWebSupport"

    /**
     * The servlet and reactive web stacks each have their own configurer interface, so both are
     * listed.
     */
    const val WEB_MVC_CONFIGURER_FQN = "org.springframework.web.servlet.config.annotation.WebMvcConfigurer"
    const val WEB_FLUX_CONFIGURER_FQN = "org.springframework.web.reactive.config.WebFluxConfigurer"

    /**
     * A key prefix without a trailing dot. A concrete group key is this prefix + "." + group name,
     * for example spring.profiles.group.prod.
     */
    const val SPRING_PROFILE_GROUP_PROPERTY_PREFIX = "spring.profiles.group"

    const val SPRING_PROFILE_INCLUDE_PROPERTY = "spring.profiles.include"
    const val SPRING_PROFILE_ACTIVE_PROPERTY = "spring.profiles.active"

    const val AUDITING_ENTITY_LISTENER = "org.springframework.data.jpa.domain.support.AuditingEntityListener"

    /**
     * A package name, not a class. The four auditing annotations CREATED_DATE through
     * LAST_MODIFIED_BY all start with this prefix plus a dot.
     */
    const val SPRING_DATA_ANNOTATION = "org.springframework.data.annotation"
    /**
     * One enabling annotation per store (JPA, R2DBC, Mongo, JDBC, reactive Mongo), each in its own
     * store module package.
     */
    const val ENABLE_JPA_AUDITING = "org.springframework.data.jpa.repository.config.EnableJpaAuditing"
    const val ENABLE_R2DBC_AUDITING = "org.springframework.data.r2dbc.config.EnableR2dbcAuditing"
    const val ENABLE_MONGO_AUDITING = "org.springframework.data.mongodb.config.EnableMongoAuditing"
    const val ENABLE_JDBC_AUDITING = "org.springframework.data.jdbc.repository.config.EnableJdbcAuditing"
    const val ENABLE_REACTIVE_MONGO_AUDITING = "org.springframework.data.mongodb.config.EnableReactiveMongoAuditing"
    const val CREATED_DATE = "org.springframework.data.annotation.CreatedDate"
    const val CREATED_BY = "org.springframework.data.annotation.CreatedBy"
    const val LAST_MODIFIED_DATE = "org.springframework.data.annotation.LastModifiedDate"
    const val LAST_MODIFIED_BY = "org.springframework.data.annotation.LastModifiedBy"
    /**
     * Blocking and reactive auditor providers are separate interfaces with different qualified
     * names, so each needs its own constant.
     */
    const val AUDITOR_AWARE = "org.springframework.data.domain.AuditorAware"
    const val REACTIVE_AUDITOR_AWARE = "org.springframework.data.domain.ReactiveAuditorAware"

    /**
     * DEFAULT_ANONYMOUS_AUTHORITY below is written out in full rather than built from this prefix,
     * so changing one does not change the other.
     */
    const val ROLE_PREFIX = "ROLE_"

    const val DEFAULT_ANONYMOUS_AUTHORITY = "ROLE_ANONYMOUS"

    /**
     * A three-part dotted version string, in the same format as the values in SpringBootVersion.
     */
    const val MODERN_SECURITY_VERSION = "2.6.0"

    const val QUALIFIER_FQN = "org.springframework.beans.factory.annotation.Qualifier"

    const val COMPONENT_FQN = "org.springframework.stereotype.Component"
    const val SERVICE_FQN = "org.springframework.stereotype.Service"
    const val AUTOWIRED_FQN = "org.springframework.beans.factory.annotation.Autowired"

    const val LOOKUP_FQN = "org.springframework.beans.factory.annotation.Lookup"

    const val NO_REPOSITORY_BEAN_FQN = "org.springframework.data.repository.NoRepositoryBean"

    const val BOOTSTRAP_WITH = "org.springframework.test.context.BootstrapWith"

    const val CONTROLLER_FQN = "org.springframework.stereotype.Controller"

    const val APP_CONTEXT_AWARE_FQN = "org.springframework.context.ApplicationContextAware"

    /**
     * Holds exactly the same string as SPRING_BOOT_APPLICATION_FQN, so comparing against either
     * gives the same result.
     */
    const val SPRING_BOOT_APP_FQN = "org.springframework.boot.autoconfigure.SpringBootApplication"

    const val COMPONENT_SCAN_FQN = "org.springframework.context.annotation.ComponentScan"

    const val BEAN_REGISTRY_FQN = "org.springframework.beans.factory.BeanRegistry"
    /**
     * Built by template from BEAN_REGISTRY_FQN, giving the nested type Spec in dotted form.
     */
    const val BEAN_REGISTRY_SPEC_FQN = "$BEAN_REGISTRY_FQN.Spec"

    const val BEAN_REGISTRY_DSL_FQN = "org.springframework.beans.factory.BeanRegistrarDsl"

    /**
     * Names a class outside the org.springframework namespace.
     */
    const val OBJECT_PATCHER_FQN = "io.amplicode.rautils.patch.ObjectPatcher"

    /**
     * Maps each raw Kafka producer config key to the qualified name of its ProducerConfig
     * constant. The pairs do not follow one naming rule: send.buffer.bytes maps to
     * SEND_BUFFER_CONFIG, and max.in.flight.requests.per.connection maps to a constant without the
     * _CONFIG suffix. So neither side can be derived from the other; look it up. mapOf keeps
     * insertion order, and a repeated key would silently keep only its last value.
     */
    val KAFKA_PRODUCER_PROPERTIES = mapOf(
        "bootstrap.servers" to "org.apache.kafka.clients.producer.ProducerConfig.BOOTSTRAP_SERVERS_CONFIG",
        "client.dns.lookup" to "org.apache.kafka.clients.producer.ProducerConfig.CLIENT_DNS_LOOKUP_CONFIG",
        "metadata.max.age.ms" to "org.apache.kafka.clients.producer.ProducerConfig.METADATA_MAX_AGE_CONFIG",
        "metadata.max.idle.ms" to "org.apache.kafka.clients.producer.ProducerConfig.METADATA_MAX_IDLE_CONFIG",
        "batch.size" to "org.apache.kafka.clients.producer.ProducerConfig.BATCH_SIZE_CONFIG",
        "acks" to "org.apache.kafka.clients.producer.ProducerConfig.ACKS_CONFIG",
        "linger.ms" to "org.apache.kafka.clients.producer.ProducerConfig.LINGER_MS_CONFIG",
        "request.timeout.ms" to "org.apache.kafka.clients.producer.ProducerConfig.REQUEST_TIMEOUT_MS_CONFIG",
        "delivery.timeout.ms" to "org.apache.kafka.clients.producer.ProducerConfig.DELIVERY_TIMEOUT_MS_CONFIG",
        "client.id" to "org.apache.kafka.clients.producer.ProducerConfig.CLIENT_ID_CONFIG",
        "send.buffer.bytes" to "org.apache.kafka.clients.producer.ProducerConfig.SEND_BUFFER_CONFIG",
        "receive.buffer.bytes" to "org.apache.kafka.clients.producer.ProducerConfig.RECEIVE_BUFFER_CONFIG",
        "max.request.size" to "org.apache.kafka.clients.producer.ProducerConfig.MAX_REQUEST_SIZE_CONFIG",
        "reconnect.backoff.ms" to "org.apache.kafka.clients.producer.ProducerConfig.RECONNECT_BACKOFF_MS_CONFIG",
        "reconnect.backoff.max.ms" to "org.apache.kafka.clients.producer.ProducerConfig.RECONNECT_BACKOFF_MAX_MS_CONFIG",
        "max.block.ms" to "org.apache.kafka.clients.producer.ProducerConfig.MAX_BLOCK_MS_CONFIG",
        "buffer.memory" to "org.apache.kafka.clients.producer.ProducerConfig.BUFFER_MEMORY_CONFIG",
        "retry.backoff.ms" to "org.apache.kafka.clients.producer.ProducerConfig.RETRY_BACKOFF_MS_CONFIG",
        "compression.type" to "org.apache.kafka.clients.producer.ProducerConfig.COMPRESSION_TYPE_CONFIG",
        "metrics.sample.window.ms" to "org.apache.kafka.clients.producer.ProducerConfig.METRICS_SAMPLE_WINDOW_MS_CONFIG",
        "metrics.num.samples" to "org.apache.kafka.clients.producer.ProducerConfig.METRICS_NUM_SAMPLES_CONFIG",
        "metrics.recording.level" to "org.apache.kafka.clients.producer.ProducerConfig.METRICS_RECORDING_LEVEL_CONFIG",
        "metric.reporters" to "org.apache.kafka.clients.producer.ProducerConfig.METRIC_REPORTER_CLASSES_CONFIG",
        "max.in.flight.requests.per.connection" to "org.apache.kafka.clients.producer.ProducerConfig.MAX_IN_FLIGHT_REQUESTS_PER_CONNECTION",
        "retries" to "org.apache.kafka.clients.producer.ProducerConfig.RETRIES_CONFIG",
        "key.serializer" to "org.apache.kafka.clients.producer.ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG",
        "value.serializer" to "org.apache.kafka.clients.producer.ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG",
        "socket.connection.setup.timeout.ms" to
                "org.apache.kafka.clients.producer.ProducerConfig.SOCKET_CONNECTION_SETUP_TIMEOUT_MS_CONFIG",
        "socket.connection.setup.timeout.max.ms" to
                "org.apache.kafka.clients.producer.ProducerConfig.SOCKET_CONNECTION_SETUP_TIMEOUT_MAX_MS_CONFIG",
        "connections.max.idle.ms" to "org.apache.kafka.clients.producer.ProducerConfig.CONNECTIONS_MAX_IDLE_MS_CONFIG",
        "partitioner.class" to "org.apache.kafka.clients.producer.ProducerConfig.PARTITIONER_CLASS_CONFIG",
        "interceptor.classes" to "org.apache.kafka.clients.producer.ProducerConfig.INTERCEPTOR_CLASSES_CONFIG",
        "enable.idempotence" to "org.apache.kafka.clients.producer.ProducerConfig.ENABLE_IDEMPOTENCE_CONFIG",
        "transaction.timeout.ms" to "org.apache.kafka.clients.producer.ProducerConfig.TRANSACTION_TIMEOUT_CONFIG",
        "transactional.id" to "org.apache.kafka.clients.producer.ProducerConfig.TRANSACTIONAL_ID_CONFIG",
        "security.providers" to "org.apache.kafka.clients.producer.ProducerConfig.SECURITY_PROVIDERS_CONFIG"
    )

    /**
     * Same shape as the producer table, but pointing at ConsumerConfig constants.
     * internal.leave.group.on.close maps to LEAVE_GROUP_ON_CLOSE_CONFIG, so the key text and the
     * constant name again differ. Several keys, such as bootstrap.servers, appear in both tables
     * with different target constants.
     */
    val KAFKA_CONSUMER_PROPERTIES = mapOf(
        "group.id" to "org.apache.kafka.clients.consumer.ConsumerConfig.GROUP_ID_CONFIG",
        "group.instance.id" to "org.apache.kafka.clients.consumer.ConsumerConfig.GROUP_INSTANCE_ID_CONFIG",
        "max.poll.records" to "org.apache.kafka.clients.consumer.ConsumerConfig.MAX_POLL_RECORDS_CONFIG",
        "max.poll.interval.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.MAX_POLL_INTERVAL_MS_CONFIG",
        "session.timeout.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG",
        "heartbeat.interval.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.HEARTBEAT_INTERVAL_MS_CONFIG",
        "bootstrap.servers" to "org.apache.kafka.clients.consumer.ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG",
        "client.dns.lookup" to "org.apache.kafka.clients.consumer.ConsumerConfig.CLIENT_DNS_LOOKUP_CONFIG",
        "enable.auto.commit" to "org.apache.kafka.clients.consumer.ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG",
        "auto.commit.interval.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.AUTO_COMMIT_INTERVAL_MS_CONFIG",
        "partition.assignment.strategy" to
                "org.apache.kafka.clients.consumer.ConsumerConfig.PARTITION_ASSIGNMENT_STRATEGY_CONFIG",
        "auto.offset.reset" to "org.apache.kafka.clients.consumer.ConsumerConfig.AUTO_OFFSET_RESET_CONFIG",
        "fetch.min.bytes" to "org.apache.kafka.clients.consumer.ConsumerConfig.FETCH_MIN_BYTES_CONFIG",
        "fetch.max.bytes" to "org.apache.kafka.clients.consumer.ConsumerConfig.FETCH_MAX_BYTES_CONFIG",
        "fetch.max.wait.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.FETCH_MAX_WAIT_MS_CONFIG",
        "metadata.max.age.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.METADATA_MAX_AGE_CONFIG",
        "max.partition.fetch.bytes" to "org.apache.kafka.clients.consumer.ConsumerConfig.MAX_PARTITION_FETCH_BYTES_CONFIG",
        "send.buffer.bytes" to "org.apache.kafka.clients.consumer.ConsumerConfig.SEND_BUFFER_CONFIG",
        "receive.buffer.bytes" to "org.apache.kafka.clients.consumer.ConsumerConfig.RECEIVE_BUFFER_CONFIG",
        "client.id" to "org.apache.kafka.clients.consumer.ConsumerConfig.CLIENT_ID_CONFIG",
        "client.rack" to "org.apache.kafka.clients.consumer.ConsumerConfig.CLIENT_RACK_CONFIG",
        "reconnect.backoff.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.RECONNECT_BACKOFF_MS_CONFIG",
        "reconnect.backoff.max.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.RECONNECT_BACKOFF_MAX_MS_CONFIG",
        "retry.backoff.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.RETRY_BACKOFF_MS_CONFIG",
        "metrics.sample.window.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.METRICS_SAMPLE_WINDOW_MS_CONFIG",
        "metrics.num.samples" to "org.apache.kafka.clients.consumer.ConsumerConfig.METRICS_NUM_SAMPLES_CONFIG",
        "metrics.recording.level" to "org.apache.kafka.clients.consumer.ConsumerConfig.METRICS_RECORDING_LEVEL_CONFIG",
        "metric.reporters" to "org.apache.kafka.clients.consumer.ConsumerConfig.METRIC_REPORTER_CLASSES_CONFIG",
        "check.crcs" to "org.apache.kafka.clients.consumer.ConsumerConfig.CHECK_CRCS_CONFIG",
        "key.deserializer" to "org.apache.kafka.clients.consumer.ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG",
        "value.deserializer" to "org.apache.kafka.clients.consumer.ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG",
        "socket.connection.setup.timeout.ms" to
                "org.apache.kafka.clients.consumer.ConsumerConfig.SOCKET_CONNECTION_SETUP_TIMEOUT_MS_CONFIG",
        "socket.connection.setup.timeout.max.ms" to
                "org.apache.kafka.clients.consumer.ConsumerConfig.SOCKET_CONNECTION_SETUP_TIMEOUT_MAX_MS_CONFIG",
        "connections.max.idle.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.CONNECTIONS_MAX_IDLE_MS_CONFIG",
        "request.timeout.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.REQUEST_TIMEOUT_MS_CONFIG",
        "default.api.timeout.ms" to "org.apache.kafka.clients.consumer.ConsumerConfig.DEFAULT_API_TIMEOUT_MS_CONFIG",
        "interceptor.classes" to "org.apache.kafka.clients.consumer.ConsumerConfig.INTERCEPTOR_CLASSES_CONFIG",
        "exclude.internal.topics" to "org.apache.kafka.clients.consumer.ConsumerConfig.EXCLUDE_INTERNAL_TOPICS_CONFIG",
        "internal.leave.group.on.close" to
                "org.apache.kafka.clients.consumer.ConsumerConfig.LEAVE_GROUP_ON_CLOSE_CONFIG",
        "isolation.level" to "org.apache.kafka.clients.consumer.ConsumerConfig.ISOLATION_LEVEL_CONFIG",
        "allow.auto.create.topics" to
                "org.apache.kafka.clients.consumer.ConsumerConfig.ALLOW_AUTO_CREATE_TOPICS_CONFIG",
        "security.providers" to "org.apache.kafka.clients.consumer.ConsumerConfig.SECURITY_PROVIDERS_CONFIG"
    )

    /**
     * Set plus set is a union, so a key present in both tables, such as bootstrap.servers, appears
     * once, and producer keys come first in iteration order. Object properties initialize top to
     * bottom, so this line must stay below both maps; placed above them, it would read them before
     * they are assigned.
     */
    val KAFKA_PROPERTIES_KEYS = KAFKA_PRODUCER_PROPERTIES.keys + KAFKA_CONSUMER_PROPERTIES.keys

    const val GRAPH_QL_QUERY_MAPPING = "org.springframework.graphql.data.method.annotation.QueryMapping"

    /**
     * Store-specific mapping annotations and shared Spring Data annotations. Nested objects narrow
     * this further by store or programming model.
     */
    object Data {

        const val JDBC_TABLE_FQN = "org.springframework.data.relational.core.mapping.Table"
        /**
         * Mongo, Couchbase and Elasticsearch each define an annotation whose simple name is
         * Document. Only the package tells them apart, so match on the full name.
         */
        const val MONGODB_DOCUMENT_FQN = "org.springframework.data.mongodb.core.mapping.Document"
        const val REDIS_HASH_FQN = "org.springframework.data.redis.core.RedisHash"
        const val CASANDRA_TABLE_FQN = "org.springframework.data.cassandra.mapping.Table"
        const val COUCHBASE_DOCUMENT_FQN = "org.springframework.data.couchbase.core.mapping.Document"
        /**
         * The one entity marker in this group outside the org.springframework namespace.
         */
        const val NEO4J_NODE_ENTITY_FQN = "org.neo4j.ogm.annotation.NodeEntity"
        const val ELASTICSEARCH_DOCUMENT_FQN = "org.springframework.data.elasticsearch.annotations.Document"

        const val TRANSIENT_FQN = "org.springframework.data.annotation.Transient"
        const val ELASTICSEARCH_SEARCH_HIT_FQN = "org.springframework.data.elasticsearch.core.SearchHit"

        /**
         * Spring Data's generic Id and Mongo's own MongoId are different annotations; both mark an
         * identifier, so both are listed.
         */
        const val SPRING_DATA_ID_FQN = "org.springframework.data.annotation.Id"
        const val MONGO_ID_FQN = "org.springframework.data.mongodb.core.mapping.MongoId"

        const val VERSION_FQN = "org.springframework.data.annotation.Version"

        /**
         * Names for the relational mapping and JDBC repository modules. Inside this object, an
         * unqualified QUERY_FQN resolves to the JDBC one declared here, not to the outer JPA
         * constant.
         */
        object Jdbc {
            const val COLUMN_FQN = "org.springframework.data.relational.core.mapping.Column"
            const val MAPPED_COLLECTION_FQN = "org.springframework.data.relational.core.mapping.MappedCollection"
            const val AGGREGATE_REFERENCE_FQN = "org.springframework.data.jdbc.core.mapping.AggregateReference"
            const val EMBEDDED_FQN = "org.springframework.data.relational.core.mapping.Embedded"
            /**
             * Nested annotation types of Embedded, written with dots between outer and inner
             * names.
             */
            const val EMBEDDED_EMPTY_FQN = "org.springframework.data.relational.core.mapping.Embedded.Empty"
            const val EMBEDDED_NULLABLE_FQN = "org.springframework.data.relational.core.mapping.Embedded.Nullable"

            const val QUERY_FQN = "org.springframework.data.jdbc.repository.query.Query"
            /**
             * Holds a class name despite lacking the FQN suffix.
             */
            const val JDBC_AGGREGATE_TEMPLATE = "org.springframework.data.jdbc.core.JdbcAggregateTemplate"
        }

        /**
         * Reactive repository base interfaces. The list below is built from the two consts, which
         * are inlined, so its declaration order relative to them does not matter.
         */
        object Reactive {
            const val REACTIVE_CRUD_REPOSITORY = "org.springframework.data.repository.reactive.ReactiveCrudRepository"
            const val REACTIVE_SORTING_REPOSITORY = "org.springframework.data.repository.reactive.ReactiveSortingRepository"

            /**
             * Ordered with the CRUD interface first; code that only checks membership is
             * unaffected by the order.
             */
            val repositories = listOf(
                REACTIVE_CRUD_REPOSITORY,
                REACTIVE_SORTING_REPOSITORY
            )
        }

    }

    object JUnit {
        /**
         * The JUnit Jupiter test annotation only; other test frameworks' Test annotations have
         * different qualified names.
         */
        const val TEST = "org.junit.jupiter.api.Test"
    }

    /**
     * The same WebMvcTest annotation in two package locations. The constant names tag the second
     * as the Boot 4 one, so a check that must cover both has to test each name.
     */
    object WebMvcTest {
        const val WEB_MVC_TEST_FQN = "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"
        const val WEB_MVC_TEST_BOOT4_FQN = "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
    }

    /**
     * Identifiers start with an underscore because Kotlin names cannot begin with a digit. The
     * values are plain strings, so ordering them needs a version-aware comparison: compared as
     * text, "3.10.0" sorts before "3.4.0".
     */
    object SpringBootVersion {
        const val _3 = "3.0.0"
        const val _3_1 = "3.1.0"
        const val _3_2 = "3.2.0"
        const val _3_3 = "3.3.0"
        const val _3_4 = "3.4.0"

        const val _4 = "4.0.0"
    }

    /**
     * MAPPER_FQN is the MyBatis mapper annotation. The two BaseMapper names differ only by the
     * extra core segment in their package.
     */
    object MyBatis {
        const val MAPPER_FQN = "org.apache.ibatis.annotations.Mapper"

        const val BASE_MAPPER_BOOT2_FQN = "com.baomidou.mybatisplus.mapper.BaseMapper"
        const val BASE_MAPPER_BOOT3_FQN = "com.baomidou.mybatisplus.core.mapper.BaseMapper"

        /**
         * A set, so checking whether a type's qualified name is either BaseMapper variant is a
         * single contains call.
         */
        val baseMappers = setOf(BASE_MAPPER_BOOT2_FQN, BASE_MAPPER_BOOT3_FQN)
    }
}
