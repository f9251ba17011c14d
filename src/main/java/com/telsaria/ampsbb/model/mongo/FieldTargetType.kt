package com.telsaria.ampsbb.model.mongo

/**
 * Field target types for mongodb [FieldModel].
 */
enum class FieldTargetType {
    /**
     * Maps to default implicit field type.
     */
    IMPLICIT,
    /**
     * 64-bit binary floating point
     */
    DOUBLE,
    /**
     * UTF-8 string
     */
    STRING,
    /**
     * Array or List of BSON values
     */
    ARRAY,
    /**
     * Binary data
     */
    BINARY,
    /**
     * Object id
     */
    OBJECT_ID,
    /**
     * Boolean
     */
    BOOLEAN,
    /**
     * Date and time
     */
    DATE_TIME,
    /**
     * Regular expression
     */
    PATTERN,
    /**
     * Server-side JavaScript code
     */
    SCRIPT,
    /**
     * 32-bit integer
     */
    INT32,
    /**
     * Timestamp
     */
    TIMESTAMP,
    /**
     * 64-bit integer
     */
    INT64,
    /**
     * 128-bit decimal floating point
     */
    DECIMAL128
}
