package com.google.gson.b.a;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class k implements TypeAdapterFactory {
   private final ConstructorConstructor a;
   private final FieldNamingStrategy b_3;
   private final Excluder c;

   public k(ConstructorConstructor constructorConstructor2, FieldNamingStrategy fieldNamingPolicy2, Excluder excluder2) {
      this.a = constructorConstructor2;
      this.b_3 = fieldNamingPolicy2;
      this.c = excluder2;
   }

   private m a(final Gson context, final Field field, final String name, final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
      final boolean isPrimitive = Primitives.isPrimitive((Type)fieldType.getRawType());
      return new m(name, serialize, deserialize) {

         // The adapter is looked up once, when this bound field is built, and reused for every
         // read and write.
         final TypeAdapter<?> a = k.this.a(context, field, fieldType);

         void a(JsonReader reader, Object value) throws IOException, IllegalAccessException {
            Object fieldValue = this.a.read(reader);
            // A JSON null is not stored into a primitive field, because Field.set rejects null
            // there. The field keeps its current value. Reference fields do receive the null.
            if(fieldValue != null || !isPrimitive) {
               field.set(value, fieldValue);
            }

         }

         void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
            Object fieldValue = field.get(value);
            (new p(context, this.a, fieldType.getType())).a(writer, fieldValue);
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
   private TypeAdapter<?> a(Gson gson, Field field, TypeToken<?> fieldType) {
      JsonAdapter annotation = (JsonAdapter)field.getAnnotation(JsonAdapter.class);
      if(annotation != null) {
         TypeAdapter typeAdapter = e.a(this.a, gson, fieldType, annotation);
         if(typeAdapter != null) {
            return typeAdapter;
         }
      }

      TypeAdapter typeAdapter1 = gson.getAdapter(fieldType);
      return typeAdapter1;
   }

   /**
    * The primary name comes first, then the alternates in declared order. Value "id" with
    * alternates {"uid", "key"} gives [id, uid, key]. Without the annotation the list holds only
    * the policy's name.
    */
   static List<String> a(FieldNamingStrategy policy, Field field) {
      SerializedName annotation = (SerializedName)field.getAnnotation(SerializedName.class);
      List fieldNames = new LinkedList();
      if(annotation == null) {
         fieldNames.add(policy.translateName(field));
      } else {
         fieldNames.add(annotation.value());
         String[] alternates = annotation.alternate();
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
   private Map<String, m> a(Gson context, TypeToken<?> type, Class<?> raw) {
      LinkedHashMap result = new LinkedHashMap();
      if(raw.isInterface()) {
         return result;
      } else {
         final Type originalType = type.getType();
         TypeToken currentType = type;

         for(Class currentRaw = raw; currentRaw != Object.class; currentRaw = currentType.getRawType()) {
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
                  Type fieldType = $Gson$Types.resolve(currentType.getType(), currentRaw, field.getGenericType());
                  List fieldNames = this.a(field);
                  m previous = null;

                  for(int bound = 0; bound < fieldNames.size(); ++bound) {
                     String name = (String)fieldNames.get(bound);
                     // Alternate names are read-only. Every name after the first is bound with
                     // serialize off, so writing uses only the primary name.
                     if(bound != 0) {
                        serialize = false;
                     }

                     m boundField = this.a(context, field, name, TypeToken.get(fieldType), serialize, deserialize);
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

            currentType = TypeToken.get($Gson$Types.resolve(currentType.getType(), currentRaw, currentRaw.getGenericSuperclass()));
         }

         return result;
      }
   }

   /**
    * A field is kept for a direction only when neither its declared type nor the field itself is
    * excluded.
    */
   static boolean a(Field f, boolean serialize, Excluder excluder) {
      return !excluder.excludeClass(f.getType(), serialize) && !excluder.excludeField(f, serialize);
   }

   public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      Object result = null;
      Class raw = type.getRawType();
      // This is false only for primitive classes such as int.class, which get null instead of an
      // adapter.
      if(Object.class.isAssignableFrom(raw)) {
         ObjectConstructor constructor = this.a.get(type);
         result = new l(constructor, this.a(gson, type, raw));
      }

      return (TypeAdapter)result;
   }

   public boolean a(Field field, boolean serialize) {
      return a(field, serialize, this.c);
   }
}
