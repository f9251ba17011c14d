/*
 * Maps metadata datatypes to the Java class names that hold their values, with lookups by JPA
 * temporal value or class name and a check for numeric types.
 */
package com.telsaria.ampjpb.util;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum MetadataDatatype {
    BOOLEAN(Boolean.class.getName()),
    DATE(Date.class.getName()),
    DATE_TIME(Date.class.getName()),
    BIG_DECIMAL(BigDecimal.class.getName()),
    CURRENCY(BigDecimal.class.getName()),
    DOUBLE(Double.class.getName()),
    INTEGER(Integer.class.getName()),
    LONG(Long.class.getName()),
    STRING(String.class.getName()),
    TIME(Date.class.getName()),
    UUID(java.util.UUID.class.getName()),
    CLASS(""),
    ENUM("")
    ;
    private String fqn;

    MetadataDatatype(String fqn) {
        this.fqn = fqn;
    }

    public String getFqn() {
        return fqn;
    }

    @NotNull
    public static MetadataDatatype findByTemporalValue(@Nullable String value) {
        // Both the bare value and the TemporalType-prefixed form are accepted; null or any other
        // value, for example TIMESTAMP, falls back to DATE.
        if ("DateTime".equals(value) || "TemporalType.DateTime".equals(value))
            return DATE_TIME;
        else if ("DATE".equals(value) || "TemporalType.DATE".equals(value))
            return DATE;
        else if ("TIME".equals(value) || "TemporalType.TIME".equals(value))
            return TIME;
        return DATE;
    }

    @Nullable
    public static MetadataDatatype findByFqn(String fqn) {
        // Constants are scanned in declaration order and several share a class name, so
        // java.util.Date resolves to DATE and java.math.BigDecimal to BIG_DECIMAL, never to
        // DATE_TIME, TIME or CURRENCY.
        for (MetadataDatatype datatype : values()) {
            if (fqn.equals(datatype.getFqn()))
                return datatype;
        }
        return null;
    }

    public boolean isNumber() {
        // CURRENCY is not counted as a number even though it shares BigDecimal with BIG_DECIMAL.
        return this == LONG
                || this == INTEGER
                || this == DOUBLE
                || this == BIG_DECIMAL;
    }
}
