@file:JvmName("SpringDataModuleTypeKt")

package com.telsaria.ampsbb.spring.data.aot

/**
 * Same annotation name that getQueryAnnotationFqns returns for MONGODB.
 */
private const val MONGODB_QUERY_FQN = "org.springframework.data.mongodb.repository.Query"
