package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation

/** Hibernate's DurationMax constraint. */
class DurationMaxAnnotation : DurationMinMaxAnnotation(HibernateConstraintAnnotation.DurationMax)
