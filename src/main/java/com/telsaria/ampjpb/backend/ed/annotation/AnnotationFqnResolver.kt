package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor

/** Gives an annotation descriptor its qualified name. */
abstract class AnnotationFqnResolver : FqnResolver<AnnotationDescriptor>
