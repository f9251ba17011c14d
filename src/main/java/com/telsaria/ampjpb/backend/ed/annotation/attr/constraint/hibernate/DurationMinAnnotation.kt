package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation

/** Hibernate's DurationMin constraint. */
class DurationMinAnnotation : DurationMinMaxAnnotation(HibernateConstraintAnnotation.DurationMin)
