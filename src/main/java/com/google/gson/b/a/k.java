package com.google.gson.b.a;

import com.google.gson.c.a_2;
import com.google.gson.y;
import com.google.gson.z;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class k implements z {
   private final com.google.gson.b.f a;
   private final com.google.gson.e b_3;
   private final com.google.gson.b.g c;

   public k(com.google.gson.b.f constructorConstructor2, com.google.gson.e fieldNamingPolicy2, com.google.gson.b.g excluder2) {
      this.a = constructorConstructor2;
      this.b_3 = fieldNamingPolicy2;
      this.c = excluder2;
   }

   private m a(final com.google.gson.f context, final Field field, final String name, final a_2<?> fieldType, boolean serialize, boolean deserialize) {
      final boolean isPrimitive = com.google.gson.b.p.a((Type)fieldType.a());
      return new m(name, serialize, deserialize) {

         // The adapter is looked up once, when this bound field is built, and reused for every
         // read and write.
         final y<?> a = k.this.a(context, field, fieldType);

         void a(JsonReader reader, Object value) throws IOException, IllegalAccessException {
            Object fieldValue = this.a.b(reader);
            // A JSON null is not stored into a primitive field, because Field.set rejects null
            // there. The field keeps its current value. Reference fields do receive the null.
            if(fieldValue != null || !isPrimitive) {
               field.set(value, fieldValue);
            }

         }

         void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
            Object fieldValue = field.get(value);
            (new p(context, this.a, fieldType.b())).a(writer, fieldValue);
         }

         public     boolean a(Object value) throws IllegalAccessException {
            return h && field.get(value) != value;
         }
      };
   }

   /**
    * An adapter named by the annotation wins. The lookup through gson is used when the annotation
    * is absent or yields null.
    */
   private y<?> a(com.google.gson.f gson, Field field, a_2<?> fieldType) {
      com.google.gson.a.b annotation = (com.google.gson.a.b)field.getAnnotation(com.google.gson.a.b.class);
      if(annotation != null) {
         y typeAdapter = e.a(this.a, gson, fieldType, annotation);
         if(typeAdapter != null) {
            return typeAdapter;
         }
      }

      y typeAdapter1 = gson.a(fieldType);
      return typeAdapter1;
   }

   /**
    * The primary name comes first, then the alternates in declared order. Value "id" with
    * alternates {"uid", "key"} gives [id, uid, key]. Without the annotation the list holds only
    * the policy's name.
    */
   static List<String> a(com.google.gson.e policy, Field field) {
      com.google.gson.a.c annotation = (com.google.gson.a.c)field.getAnnotation(com.google.gson.a.c.class);
      List fieldNames = new LinkedList();
      if(annotation == null) {
         fieldNames.add(policy.a(field));
      } else {
         fieldNames.add(annotation.a());
         String[] alternates = annotation.b();
         int count = alternates.length;

         for(int index = 0; index < count; ++index) {
            String alternate = alternates[index];
            fieldNames.add(alternate);
         }
      }

      return fieldNames;
   }

   private List<String> a(Field field) {
      return a(this.b_3, field);
   }

   /**
    * Maps JSON names for raw and each superclass up to, but not including, Object. Subclass fields
    * are entered first. Interfaces yield an empty map.
    */
   private Map<String, m> a(com.google.gson.f context, a_2<?> type, Class<?> raw) {
      LinkedHashMap result = new LinkedHashMap();
      if(raw.isInterface()) {
         return result;
      } else {
         final Type originalType = type.b();
         a_2 currentType = type;

         for(Class currentRaw = raw; currentRaw != Object.class; currentRaw = currentType.a()) {
            Field[] fields = currentRaw.getDeclaredFields();
            Field[] fieldArray = fields;
            int fieldCount = fields.length;

            for(int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
               Field field = fieldArray[fieldIndex];
               boolean serialize = this.a(field, true);
               boolean deserialize = this.a(field, false);
               // Fields excluded in both directions are skipped and never made accessible.
               if(serialize || deserialize) {
                  field.setAccessible(true);
                  Type fieldType = com.google.gson.b.b.a(currentType.b(), currentRaw, field.getGenericType());
                  List fieldNames = this.a(field);
                  m previous = null;

                  for(int bound = 0; bound < fieldNames.size(); ++bound) {
                     String name = (String)fieldNames.get(bound);
                     // Alternate names are read-only. Every name after the first is bound with
                     // serialize off, so writing uses only the primary name.
                     if(bound != 0) {
                        serialize = false;
                     }

                     m boundField = this.a(context, field, name, a_2.a(fieldType), serialize, deserialize);
                     m replaced = (m)result.put(name, boundField);
                     if(previous == null) {
                        previous = replaced;
                     }
                  }

                  // previous holds the first entry displaced, so any name clash throws. The clash
                  // may be with a field already entered or within this field's own list, such as
                  // an alternate equal to the primary name.
                  if(previous != null) {
                     throw new IllegalArgumentException(originalType + " declares multiple JSON fields named " + previous.g);
                  }
               }
            }

            currentType = a_2.a(com.google.gson.b.b.a(currentType.b(), currentRaw, currentRaw.getGenericSuperclass()));
         }

         return result;
      }
   }

   /**
    * A field is kept for a direction only when neither its declared type nor the field itself is
    * excluded.
    */
   static boolean a(Field f, boolean serialize, com.google.gson.b.g excluder) {
      return !excluder.a(f.getType(), serialize) && !excluder.a(f, serialize);
   }

   public <T> y<T> a(com.google.gson.f gson, a_2<T> type) {
      Object result = null;
      Class raw = type.a();
      // This is false only for primitive classes such as int.class, which get null instead of an
      // adapter.
      if(Object.class.isAssignableFrom(raw)) {
         com.google.gson.b.o constructor = this.a.a(type);
         result = new l(constructor, this.a(gson, type, raw));
      }

      return (y)result;
   }

   public boolean a(Field field, boolean serialize) {
      return a(field, serialize, this.c);
   }
}
