/*
 * Enumerates the standard persistence annotations known to this code, one constant per annotation
 * or callback name. As AnnotationDescriptor entries, they all report the same vendor.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation

enum class JpaAttributeAnnotation : AnnotationDescriptor {
    Column,
    JoinColumn,
    JoinTable,
    Lob,
    SequenceGenerator,
    TableGenerator,
    GeneratedValue,
    OneToOne,
    OneToMany,
    ManyToOne,
    ManyToMany,
    Basic,
    OrderBy,
    JoinColumns,
    AttributeOverrides,
    AttributeOverride,
    AssociationOverrides,
    AssociationOverride,
    Enumerated,
    EmbeddedParameters,
    Embedded,
    EmbeddedId,
    Transient,
    Temporal,
    TimeZoneStorage,
    TimeZoneColumn,
    Version,
    CurrencyValue,
    Id,
    IdClass,
    Convert,
    CollectionTable,
    ElementCollection,
    MapsId,
    PostConstruct,
    PostLoad,
    PostPersist,
    PostRemove,
    PostUpdate,
    PrePersist,
    PreRemove,
    MapKey,
    MapKeyColumn,
    OrderColumn,
    MapKeyJoinColumn,
    MapKeyEnumerated,
    PreUpdate,
    ForeignKey,
    Access,
    ;

    /**
     * Every constant inherits JAVAX_JAKARTA_PERSISTENCE as its vendor; no constant overrides it.
     */
    override val vendor: Annotation.Vendor = Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE
}
