package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.AbstractSizeAnnotation

/** Hibernate's CodePointLength constraint: message, min and max, like Size. */
class CodePointLengthAnnotation : AbstractSizeAnnotation(HibernateConstraintAnnotation.CodePointLength)
