package com.google.gson.b.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One field bound to a JSON name, as k builds it: g is the name, h whether it is written and i
 * whether it is read.
 */
abstract class m {
   final String g;
   final boolean h;
   final boolean i;

   protected m(String name, boolean serialized, boolean deserialized) {
      this.g = name;
      this.h = serialized;
      this.i = deserialized;
   }

   abstract boolean a(Object value) throws IOException, IllegalAccessException;

   abstract void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

   abstract void a(JsonReader reader, Object value) throws IOException, IllegalAccessException;
}
