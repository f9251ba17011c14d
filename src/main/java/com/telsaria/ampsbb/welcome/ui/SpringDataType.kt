/*
 * Enumerates Spring Data modules, pairing each with its candidate dependency and a flag saying
 * whether database versioning can be offered alongside it.
 */
package com.telsaria.ampsbb.welcome.ui

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.CandidateDependency

/**
 * The flag defaults to false, so only JPA, JDBC and R2DBC enable the versioning options.
 */
enum class SpringDataType(val dependency: CandidateDependency, val isDbVersioningAvailable: Boolean = false) {

    JPA(CandidateDependencies.Spring.dataJpa, isDbVersioningAvailable = true),
    JDBC(CandidateDependencies.Spring.dataJdbc, isDbVersioningAvailable = true),
    R2DBC(CandidateDependencies.Spring.dataR2dbc, isDbVersioningAvailable = true),
    MongoDB(CandidateDependencies.Spring.dataMongoDb),
    MongoDBReactive(CandidateDependencies.Spring.dataMongoDbReactive),
    Redis(CandidateDependencies.Spring.dataRedis),
    RedisReactive(CandidateDependencies.Spring.dataRedisReactive),
    Cassandra(CandidateDependencies.Spring.dataCasandra),
    CassandraReactive(CandidateDependencies.Spring.dataCasandraReactive),
    Couchbase(CandidateDependencies.Spring.dataCouchbase),
    CouchbaseReactive(CandidateDependencies.Spring.dataCouchbaseReactive),
    Elasticsearch(CandidateDependencies.Spring.dataElasticsearch),
    Neo4j(CandidateDependencies.Spring.dataNeo4j);

    companion object {
        /**
         * Null comes first, followed by every constant in declaration order, so a combo box offers
         * an unset choice at the top; with 13 constants the list holds 14 items.
         */
        fun valuesWithNull() = buildList<SpringDataType?> {
            add(null)
            addAll(values())
        }
    }
}
