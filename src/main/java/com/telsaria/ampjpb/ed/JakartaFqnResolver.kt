package com.telsaria.ampjpb.ed

/** Marks the resolvers that give jakarta.* names: a Jakarta module uses only these, other modules none of them. */
interface JakartaFqnResolver
