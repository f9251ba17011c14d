package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.AbstractSizeAnnotation

/** Hibernate's Length constraint: message, min and max, like Size. */
class LengthAnnotation : AbstractSizeAnnotation(HibernateConstraintAnnotation.Length)
