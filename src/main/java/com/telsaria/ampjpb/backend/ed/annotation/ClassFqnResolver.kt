package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.ClassFqnDescriptor

/** Gives a class descriptor its qualified name. */
interface ClassFqnResolver : FqnResolver<ClassFqnDescriptor>
