/*
 * Each nested class keeps a private registry, KNOWN, filled as its constants are created through
 * known(); lookups search it by exact name or by short class name. Every lookup of a known name
 * returns its single constant, and the types do not override equals, so most checks compare by
 * identity, while isSame compares by name instead. BasicDatatype folds Kotlin names onto Java
 * types and primitives onto wrappers through PRIMITIVE_TO_BOXED. CollectionDatatype pairs each
 * collection interface with the class a new value is made of, and NUMERIC_DATATYPES backs
 * BasicDatatype.isNumber.
 */
package com.telsaria.ampjpb.model;

import com.intellij.psi.PsiType;
import com.intellij.psi.util.ClassUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The types the model knows by name: basic (single-column) types and collection types.
 */
public final class Datatypes {

    /**
     * Holds only nested types and a constant, so it is never instantiated.
     */
    private Datatypes() {
    }

    /** A type named by its fully qualified name (or a primitive's keyword, or an array's text). */
    private abstract static class NamedDatatype implements Datatype {
        /**
         * Kept exactly as given, because lookups compare it with equals; a name with spaces
         * matches only after getInstance trims it.
         */
        protected final String fqn;

        NamedDatatype(String fqn) {
            this.fqn = fqn;
        }

        @Override
        public @NotNull String getFqn() {
            return fqn;
        }

        @Override
        public @NotNull String getPackageName() {
            // ClassUtil takes the text before the last dot: "java.lang.Integer" gives "java.lang".
            return ClassUtil.extractPackageName(fqn);
        }

        @Override
        public @NotNull String getClassName() {
            return ClassUtil.extractClassName(fqn);
        }

        @Override
        public @NotNull String getLabel() {
            // Calls the overridable getClassName, so BasicDatatype's dotless rule applies to
            // labels too: "int" is labelled "int".
            return getClassName();
        }

        /** Same type name as the given one. */
        public boolean isSame(@Nullable String otherFqn) {
            // Compares by name only, so LobString is the same as String here although the two are
            // distinct objects; null never matches.
            return fqn.equals(otherFqn);
        }

        public boolean isSame(@Nullable Datatype other) {
            // A null type is never the same; otherwise the names are compared.
            return other != null && isSame(other.getFqn());
        }

        /** Same type name as any of the given types. */
        public boolean isSame(Datatype @NotNull [] others) {
            // True when any element matches; an empty array gives false.
            return Arrays.stream(others).anyMatch(this::isSame);
        }

        @Override
        public String toString() {
            return fqn;
        }
    }

    /** A type stored in one column: a primitive, a wrapper, text, a number, a date or time, a LOB... */
    public static final class BasicDatatype extends NamedDatatype {
        /**
         * Declared before the constants because static fields initialize in text order and known()
         * adds to this list. Placed below them, it would still be null and class loading would
         * fail.
         */
        private static final List<BasicDatatype> KNOWN = new ArrayList<>();

        public static final BasicDatatype String = known("java.lang.String", true);
        public static final BasicDatatype Integer = known("java.lang.Integer", true);
        public static final BasicDatatype Long = known("java.lang.Long", true);
        public static final BasicDatatype Short = known("java.lang.Short", true);
        public static final BasicDatatype Byte = known("java.lang.Byte", true);
        public static final BasicDatatype Double = known("java.lang.Double", true);
        public static final BasicDatatype Float = known("java.lang.Float", true);
        public static final BasicDatatype Boolean = known("java.lang.Boolean", true);
        public static final BasicDatatype Character = known("java.lang.Character", true);
        public static final BasicDatatype BigDecimal = known("java.math.BigDecimal", true);
        public static final BasicDatatype BigInteger = known("java.math.BigInteger", true);
        public static final BasicDatatype UUID = known("java.util.UUID", true);
        public static final BasicDatatype Date = known("java.util.Date", true);
        public static final BasicDatatype Calendar = known("java.util.Calendar", true);
        public static final BasicDatatype SqlDate = known("java.sql.Date", true);
        public static final BasicDatatype SqlTime = known("java.sql.Time", true);
        public static final BasicDatatype SqlTimestamp = known("java.sql.Timestamp", true);
        public static final BasicDatatype LocalDate = known("java.time.LocalDate", true);
        public static final BasicDatatype LocalTime = known("java.time.LocalTime", true);
        public static final BasicDatatype LocalDateTime = known("java.time.LocalDateTime", true);
        public static final BasicDatatype OffsetTime = known("java.time.OffsetTime", true);
        public static final BasicDatatype OffsetDateTime = known("java.time.OffsetDateTime", true);
        public static final BasicDatatype ZonedDateTime = known("java.time.ZonedDateTime", true);
        public static final BasicDatatype Instant = known("java.time.Instant", true);
        public static final BasicDatatype Duration = known("java.time.Duration", true);
        public static final BasicDatatype ZoneOffset = known("java.time.ZoneOffset", true);
        public static final BasicDatatype TimeZone = known("java.util.TimeZone", true);
        public static final BasicDatatype Locale = known("java.util.Locale", true);
        public static final BasicDatatype Currency = known("java.util.Currency", true);
        public static final BasicDatatype Url = known("java.net.URL", true);
        public static final BasicDatatype Uri = known("java.net.URI", true);
        public static final BasicDatatype InetAddress = known("java.net.InetAddress", true);
        public static final BasicDatatype Class = known("java.lang.Class", true);
        /**
         * Void, Blob, Clob and NClob are the only known types created with serializable false.
         */
        public static final BasicDatatype Void = known("java.lang.Void", false);
        public static final BasicDatatype Blob = known("java.sql.Blob", false);
        public static final BasicDatatype Clob = known("java.sql.Clob", false);
        public static final BasicDatatype NClob = known("java.sql.NClob", false);
        public static final BasicDatatype ByteArray = known("java.lang.Byte[]", true);
        public static final BasicDatatype CharacterArray = known("java.lang.Character[]", true);
        public static final BasicDatatype PByteArray = known("byte[]", true);
        public static final BasicDatatype PCharArray = known("char[]", true);
        public static final BasicDatatype PInt = known("int", true);
        public static final BasicDatatype PLong = known("long", true);
        public static final BasicDatatype PShort = known("short", true);
        public static final BasicDatatype PByte = known("byte", true);
        public static final BasicDatatype PDouble = known("double", true);
        public static final BasicDatatype PFloat = known("float", true);
        public static final BasicDatatype PBoolean = known("boolean", true);
        public static final BasicDatatype PChar = known("char", true);
        /**
         * Both Geometry types have the class name "Geometry", and getByClassname returns this
         * first one.
         */
        public static final BasicDatatype VividGeometry = known("com.vividsolutions.jts.geom.Geometry", true);
        public static final BasicDatatype GeoLateGeometry = known("org.geolatte.geom.Geometry", true);
        /** Text stored as a large object: a String whose column is a CLOB; never found by name. */
        public static final BasicDatatype LobString = new BasicDatatype("java.lang.String", true);

        /** Each primitive and its wrapper. */
        public static final Map<BasicDatatype, BasicDatatype> PRIMITIVE_TO_BOXED;

        /** The types known by name; the model needs no other class to map them. */
        public static final Set<BasicDatatype> HARD_TYPES;

        static {
            // Runs after every constant above, so PInt and the rest are set and KNOWN is complete.
            // The LinkedHashMap keeps the primitives in order.
            Map<BasicDatatype, BasicDatatype> boxed = new LinkedHashMap<>();
            boxed.put(PInt, Integer);
            boxed.put(PLong, Long);
            boxed.put(PShort, Short);
            boxed.put(PByte, Byte);
            boxed.put(PDouble, Double);
            boxed.put(PFloat, Float);
            boxed.put(PBoolean, Boolean);
            boxed.put(PChar, Character);
            PRIMITIVE_TO_BOXED = Collections.unmodifiableMap(boxed);
            // HARD_TYPES is a copy taken at class load. Only the constant declarations call
            // known(), so KNOWN does not grow afterwards and the two stay alike.
            HARD_TYPES = Collections.unmodifiableSet(new LinkedHashSet<>(KNOWN));
        }

        private final boolean serializable;

        /**
         * Private, so instances come only from the constants, LobString and createUnsafe.
         */
        private BasicDatatype(String fqn, boolean serializable) {
            super(fqn);
            this.serializable = serializable;
        }

        private static BasicDatatype known(String fqn, boolean serializable) {
            BasicDatatype datatype = new BasicDatatype(fqn, serializable);
            // Registration order is declaration order, which fixes the order of values() and
            // HARD_TYPES and decides ties in getByClassname.
            KNOWN.add(datatype);
            return datatype;
        }

        /** A basic type of any name, known or not; it is not added to the known ones. */
        public static @NotNull BasicDatatype createUnsafe(@NotNull String fqn, boolean serializable) {
            // A known name returns its constant and the flag is ignored:
            // createUnsafe("java.sql.Blob", true) still gives Blob, which is not serializable.
            BasicDatatype known = getInstanceStrict(fqn);
            // Unknown names get a new instance on every call, and with identity equality two such
            // results never equal each other; compare them with isSame.
            return known != null ? known : new BasicDatatype(fqn, serializable);
        }

        public static @NotNull BasicDatatype createUnsafe(@NotNull String fqn) {
            // Unknown names default to serializable.
            return createUnsafe(fqn, true);
        }

        /** The known types, in a fresh list. */
        public static @NotNull List<BasicDatatype> values() {
            // A copy, so callers cannot change the registry.
            return new ArrayList<>(KNOWN);
        }

        /** The known type of exactly that name; null for any other. */
        public static @Nullable BasicDatatype getInstanceStrict(@Nullable String fqn) {
            if (fqn == null) return null;
            // A linear search on exact text, with no trimming and no Kotlin names: "kotlin.Int"
            // gives null here.
            for (BasicDatatype datatype : KNOWN) {
                if (datatype.fqn.equals(fqn)) return datatype;
            }
            return null;
        }

        /** The known type of exactly that type's text; null for any other. */
        public static @Nullable BasicDatatype getInstanceStrict(@Nullable PsiType type) {
            // The canonical text keeps type arguments, so "java.lang.Class<?>" does not match
            // Class.
            return type == null ? null : getInstanceStrict(type.getCanonicalText());
        }

        /**
         * The known type of that name; Kotlin's own names (kotlin.Int, kotlin.ByteArray, ...) give the
         * Java type they compile to. A name not known gets a basic type made for it.
         */
        public static @NotNull BasicDatatype getInstance(@NotNull String fqn) {
            BasicDatatype datatype = findKnown(fqn);
            // Trims before the fallback, so " a.b.Money " becomes a basic type named "a.b.Money",
            // serializable and outside the registry.
            return datatype != null ? datatype : createUnsafe(fqn.trim());
        }

        /** The known type of that name (Kotlin's names as in getInstance); null for a type not known. */
        private static @Nullable BasicDatatype findKnown(@Nullable String fqn) {
            if (fqn == null) return null;
            // Trimmed here, so " java.lang.Long " finds Long.
            String name = fqn.trim();
            BasicDatatype datatype = getInstanceStrict(name);
            // Exact Java names win before the Kotlin ones are tried.
            if (datatype != null) return datatype;
            return switch (name) {
                case "kotlin.String" -> String;
                // Kotlin's Int maps to the wrapper Integer, never to the primitive int.
                case "kotlin.Int" -> Integer;
                case "kotlin.Long" -> Long;
                case "kotlin.Short" -> Short;
                case "kotlin.Byte" -> Byte;
                case "kotlin.Double" -> Double;
                case "kotlin.Float" -> Float;
                case "kotlin.Boolean" -> Boolean;
                case "kotlin.Char" -> Character;
                // kotlin.ByteArray is the primitive byte[], while kotlin.Array<kotlin.Byte> is the
                // boxed Byte[].
                case "kotlin.ByteArray" -> PByteArray;
                case "kotlin.CharArray" -> PCharArray;
                case "kotlin.Array<kotlin.Byte>" -> ByteArray;
                case "kotlin.Array<kotlin.Char>" -> CharacterArray;
                // Any other Kotlin name, such as "kotlin.Long?" or kotlin.IntArray, is not known.
                default -> null;
            };
        }

        /** The known type of that name, or a basic type made for it. */
        public static @NotNull BasicDatatype getInstanceWrapIfNull(@NotNull String fqn) {
            // Gives the same result as getInstance.
            return getInstance(fqn);
        }

        /** The known type of that type's text, or a basic type made for it. */
        public static @NotNull BasicDatatype getInstanceWrapIfNull(@NotNull PsiType type) {
            // Uses the canonical text, so type arguments stay in the name and a new basic type is
            // made for it.
            return getInstance(type.getCanonicalText());
        }

        /** The known type with that short class name; null for none. */
        public static @Nullable BasicDatatype getByClassname(@Nullable String className) {
            if (className == null) return null;
            // The first match in declaration order wins: "Date" gives java.util.Date, not
            // java.sql.Date.
            for (BasicDatatype datatype : KNOWN) {
                if (datatype.getClassName().equals(className)) return datatype;
            }
            return null;
        }

        public static boolean isKnownType(@Nullable String fqn) {
            // Unlike the instance isKnownType, this accepts Kotlin names and untrimmed text:
            // "kotlin.Int" counts as known.
            return findKnown(fqn) != null;
        }

        /** The types a version attribute may have. */
        public static @NotNull List<BasicDatatype> versionTypes() {
            // List.of gives an immutable list on each call.
            return List.of(Integer, PInt, Long, PLong, Short, PShort, SqlTimestamp, Instant, LocalDateTime,
                    OffsetDateTime, ZonedDateTime);
        }

        /** The types an audit date attribute (created or modified at) may have. */
        public static @NotNull List<BasicDatatype> dateAuditTypes() {
            // Long and long are accepted alongside the date types; the java.sql types are not.
            return List.of(Instant, LocalDateTime, OffsetDateTime, ZonedDateTime, Date, Calendar, LocalDate, Long, PLong);
        }

        /** The types most ids have. */
        public static @NotNull List<BasicDatatype> popularIdTypes() {
            return List.of(Long, Integer, UUID, String);
        }

        /** The types stored as large objects. */
        public static @NotNull List<BasicDatatype> lobTypes() {
            // Contains LobString, not String, so plain text is not counted as a large object.
            return List.of(Blob, Clob, NClob, LobString, PByteArray, ByteArray, PCharArray, CharacterArray);
        }

        public boolean isPrimitive() {
            // Only the eight primitive constants are keys, and no second type named "int" can be
            // made, because createUnsafe returns PInt.
            return PRIMITIVE_TO_BOXED.containsKey(this);
        }

        /** Whether Kotlin sees the type as one of its primitives (Int, Long, Boolean, ...): a Java primitive or its box. */
        public boolean isKotlinPrimitive() {
            // Both int and Integer count; String and BigDecimal do not.
            return PRIMITIVE_TO_BOXED.containsKey(this) || PRIMITIVE_TO_BOXED.containsValue(this);
        }

        /** One of the types known by name (not one made by createUnsafe). */
        public boolean isKnownType() {
            // An identity check on the registry, so LobString is not a known type although its
            // name is.
            return KNOWN.contains(this);
        }

        /** Text: a String, also one stored as a large object. */
        public boolean isString() {
            // Checks by name, so LobString also counts.
            return "java.lang.String".equals(fqn);
        }

        public boolean isSerializable() {
            return serializable;
        }

        /** A number: a primitive number, its wrapper, BigDecimal or BigInteger. */
        public boolean isNumber() {
            // Character and char are not numbers here.
            return NUMERIC_DATATYPES.contains(this);
        }

        /** A date, a time or a moment (java.util, java.sql and java.time types). */
        public boolean isDate() {
            // Duration, ZoneOffset and TimeZone are not dates here.
            return this == Date || this == Calendar || this == SqlDate || this == SqlTime || this == SqlTimestamp
                    || this == LocalDate || this == LocalTime || this == LocalDateTime || this == OffsetTime
                    || this == OffsetDateTime || this == ZonedDateTime || this == Instant;
        }

        public boolean isInt() {
            return this == Integer || this == PInt;
        }

        public boolean isLong() {
            return this == Long || this == PLong;
        }

        /** A whole number a database column can auto-increment: int, long, short and their wrappers, BigInteger. */
        public boolean isSupportAutoIncrement() {
            // Byte, BigDecimal and the floating-point types do not count.
            return isInt() || isLong() || this == Short || this == PShort || this == BigInteger;
        }

        /** A time that carries its zone or offset. */
        public boolean isZonedTime() {
            // LocalTime and LocalDateTime carry no zone and do not count.
            return this == OffsetTime || this == OffsetDateTime || this == ZonedDateTime;
        }

        /** The same type, a primitive counting as its wrapper (boolean as Boolean). */
        public boolean equalsWithPrimitive(@Nullable Datatype other) {
            // Anything that is not a basic type, null included, is unequal.
            if (!(other instanceof BasicDatatype)) return false;
            // Primitives map to their wrappers and other types stay as they are. Boolean against
            // boolean compares Boolean with Boolean and gives true, while int against Long gives
            // false.
            BasicDatatype thisBoxed = PRIMITIVE_TO_BOXED.getOrDefault(this, this);
            BasicDatatype otherBoxed = PRIMITIVE_TO_BOXED.getOrDefault((BasicDatatype) other, (BasicDatatype) other);
            // Compares by name, so LobString equals String here.
            return thisBoxed.isSame(otherBoxed);
        }

        @Override
        public @NotNull String getPackageName() {
            // Dotless names (primitives, "byte[]") have no package; "java.lang.Byte[]" gives
            // "java.lang".
            return fqn.contains(".") ? super.getPackageName() : "";
        }

        @Override
        public @NotNull String getClassName() {
            // A dotless name is its own class name: "byte[]" stays "byte[]".
            return fqn.contains(".") ? super.getClassName() : fqn;
        }
    }

    /** A collection an attribute holds its values in. */
    public static final class CollectionDatatype extends NamedDatatype {
        /**
         * Declared before the constants for the same reason as BasicDatatype's list: known() adds
         * to it during class initialisation.
         */
        private static final List<CollectionDatatype> KNOWN = new ArrayList<>();

        /**
         * Interfaces get a concrete class (Collection gives ArrayList), and LinkedHashSet is its
         * own.
         */
        public static final CollectionDatatype Collection = known("java.util.Collection", "java.util.ArrayList");
        public static final CollectionDatatype List = known("java.util.List", "java.util.ArrayList");
        public static final CollectionDatatype Set = known("java.util.Set", "java.util.HashSet");
        public static final CollectionDatatype LinkedHashSet = known("java.util.LinkedHashSet", "java.util.LinkedHashSet");
        public static final CollectionDatatype Map = known("java.util.Map", "java.util.HashMap");
        public static final CollectionDatatype Iterable = known("java.lang.Iterable", "java.util.ArrayList");

        private final String implementationFqn;

        /**
         * Private, and nothing else here creates instances, so the six constants are the only
         * collection types.
         */
        private CollectionDatatype(String fqn, String implementationFqn) {
            super(fqn);
            this.implementationFqn = implementationFqn;
        }

        private static CollectionDatatype known(String fqn, String implementationFqn) {
            CollectionDatatype datatype = new CollectionDatatype(fqn, implementationFqn);
            KNOWN.add(datatype);
            return datatype;
        }

        /** The class a new value of this collection is made of (ArrayList for a List...). */
        public @NotNull String getImplementationFqn() {
            return implementationFqn;
        }

        public boolean isMap() {
            // An identity check against the Map constant.
            return this == Map;
        }

        /** The collection types an attribute may take; the map only when asked for. */
        public static @NotNull List<CollectionDatatype> getTypes(boolean withMap) {
            // Builds a fresh list in registry order: Collection, List, Set, LinkedHashSet, then
            // Map when asked for. Iterable is never included.
            List<CollectionDatatype> result = new ArrayList<>();
            for (CollectionDatatype datatype : KNOWN) {
                if (datatype != Iterable && (withMap || datatype != Map)) result.add(datatype);
            }
            return result;
        }

        public static @Nullable CollectionDatatype getByClassname(@Nullable String className) {
            if (className == null) return null;
            for (CollectionDatatype datatype : KNOWN) {
                // Matches the short class name exactly: "List" gives List.
                if (datatype.getClassName().equals(className)) return datatype;
            }
            return null;
        }

        public static @Nullable CollectionDatatype getByFqn(@Nullable String fqn) {
            // Matches the exact text, so a name with type arguments such as
            // java.util.List<java.lang.String> gives null.
            if (fqn == null) return null;
            for (CollectionDatatype datatype : KNOWN) {
                if (datatype.fqn.equals(fqn)) return datatype;
            }
            return null;
        }
    }

    /** The number types (primitives and wrappers, and the big numbers). */
    public static final Set<Datatype> NUMERIC_DATATYPES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            BasicDatatype.Integer, BasicDatatype.PInt, BasicDatatype.Long, BasicDatatype.PLong,
            BasicDatatype.Short, BasicDatatype.PShort, BasicDatatype.Byte, BasicDatatype.PByte,
            BasicDatatype.Double, BasicDatatype.PDouble, BasicDatatype.Float, BasicDatatype.PFloat,
            BasicDatatype.BigDecimal, BasicDatatype.BigInteger)));
}
