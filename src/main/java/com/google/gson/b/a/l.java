package com.google.gson.b.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * The adapter k makes for a class: reads a JSON object into a new instance field by field, and
 * writes the fields marked for writing.
 */
final class l<T> extends TypeAdapter<T> {
   private final ObjectConstructor<T> constructor;
   private final Map<String, m> boundFields;

   l(ObjectConstructor<T> constructor, Map<String, m> boundFields) {
      this.constructor = constructor;
      this.boundFields = boundFields;
   }

   public T read(JsonReader in) throws IOException {
      if(in.peek() == JsonToken.NULL) {
         in.nextNull();
         return null;
      }
      T instance = constructor.construct();
      try {
         in.beginObject();
         while(in.hasNext()) {
            m field = boundFields.get(in.nextName());
            if(field == null || !field.i) {
               in.skipValue();
            } else {
               field.a(in, instance);
            }
         }
      } catch(IllegalStateException e) {
         throw new JsonSyntaxException(e);
      } catch(IllegalAccessException e) {
         throw new AssertionError(e);
      }
      in.endObject();
      return instance;
   }

   public void write(JsonWriter out, T value) throws IOException {
      if(value == null) {
         out.nullValue();
         return;
      }
      out.beginObject();
      try {
         for(m field : boundFields.values()) {
            if(field.a(value)) {
               out.name(field.g);
               field.a(out, value);
            }
         }
      } catch(IllegalAccessException e) {
         throw new AssertionError(e);
      }
      out.endObject();
   }
}
