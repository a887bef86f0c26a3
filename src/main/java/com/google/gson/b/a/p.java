package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Writes a field value with the adapter of its runtime class when that class is more specific
 * than the declared type, unless that adapter is only the reflective one and the declared type
 * has its own.
 */
final class p {
   private final Gson context;
   private final TypeAdapter delegate;
   private final Type type;

   p(Gson context, TypeAdapter<?> delegate, Type type) {
      this.context = context;
      this.delegate = delegate;
      this.type = type;
   }

   void a(JsonWriter out, Object value) throws IOException {
      TypeAdapter chosen = delegate;
      Type runtimeType = type;
      if(value != null && (type == Object.class || type instanceof TypeVariable<?> || type instanceof Class<?>)) {
         runtimeType = value.getClass();
      }
      if(runtimeType != type) {
         TypeAdapter runtimeTypeAdapter = context.getAdapter(TypeToken.get(runtimeType));
         if(!isReflective(runtimeTypeAdapter) || isReflective(delegate)) {
            chosen = runtimeTypeAdapter;
         }
      }
      chosen.write(out, value);
   }

   private static boolean isReflective(TypeAdapter<?> adapter) {
      return adapter instanceof l || adapter instanceof ReflectiveTypeAdapterFactory.Adapter;
   }
}
