/*
 * Lists the serde choices and maps each one to and from a fully qualified class name.
 */
package com.telsaria.ampsbb.cloud.streams

enum class Serde(val title: String) {
    STRING("StringSerde"), JSON("JsonSerde"), VOID("VoidSerde"), LONG("LongSerde"), INTEGER("IntegerSerde"),
    SHORT("ShortSerde"), FLOAT("FloatSerde"), DOUBLE("DoubleSerde"), BYTE_BUFFER("ByteBufferSerde"),
    BYTES("BytesSerde"), BYTE_ARRAY("ByteArraySerde"), UUID("UUIDSerde"), LIST("ListSerde");

    /**
     * JSON maps to the Spring Kafka class, and every other constant maps to a nested class of
     * Serdes, e.g. LONG gives "org.apache.kafka.common.serialization.Serdes$LongSerde".
     */
    val fqn: String get() =
        if (this == JSON) "org.springframework.kafka.support.serializer.JsonSerde"
        else "org.apache.kafka.common.serialization.Serdes\$$title"

    companion object {
        /**
         * Null comes first, followed by every constant in declaration order.
         */
        fun valuesWithNull(): List<Serde?> = (listOf(null) + values()).toList()

        /**
         * Reverses fqn by choosing a delimiter from the package prefix and then matching the last
         * segment against titles; for example, "...Serdes$UUIDSerde" split on '$' gives
         * "UUIDSerde", which is UUID. An unknown prefix or title gives null.
         */
        fun fromString(value: String): Serde? {
            val delimiterChar = when {
                value.startsWith("org.springframework.kafka.support.serializer") -> '.'
                value.startsWith("org.apache.kafka.common.serialization.Serdes") -> '$'
                else -> return null
            }
            val splitValue = value.split(delimiterChar)
            val targetValue = splitValue[splitValue.size - 1]

            return values().firstOrNull { it.title == targetValue }
        }
    }

}
