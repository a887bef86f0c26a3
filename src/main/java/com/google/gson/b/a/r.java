package com.google.gson.b.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class r<T extends Enum<T>> extends TypeAdapter {
   private final Map<String, T> a = new HashMap();
   private final Map<T, String> b = new HashMap();

   public r(Class<T> classOfT) {
      try {
         Enum[] constants = (Enum[])classOfT.getEnumConstants();
         Enum[] constantArray = constants;
         int constantCount = constants.length;

         for(int constantIndex = 0; constantIndex < constantCount; ++constantIndex) {
            Enum constant = constantArray[constantIndex];
            String name = constant.name();
            SerializedName annotation = (SerializedName)classOfT.getField(name).getAnnotation(SerializedName.class);
            if(annotation != null) {
               name = annotation.value();
               String[] alternates = annotation.alternate();
               String[] alternateArray = alternates;
               int alternateCount = alternates.length;

               for(int alternateIndex = 0; alternateIndex < alternateCount; ++alternateIndex) {
                  String alternate = alternateArray[alternateIndex];
                  ((Map) this.a).put(alternate, constant);
               }
            }

            ((Map) this.a).put(name, constant);
            ((Map) this.b).put(constant, name);
         }

      } catch (NoSuchFieldException ex) {
         throw new AssertionError();
      }
   }

   public T a(JsonReader in) throws IOException {
      Enum newInst = null;
      if(in.peek() == JsonToken.NULL) {
         in.nextNull();
      } else {
         newInst = (Enum)this.a.get(in.nextString());
      }

      return (T) newInst;
   }

   public void a(JsonWriter out, T value) throws IOException {
      out.value(value == null?null:(String)this.b.get(value));
   }

   public void write(JsonWriter jsonWriter, Object object) throws IOException {
      this.a(jsonWriter, (T) (Enum) object);
   }

   public Object read(JsonReader jsonReader) throws IOException {
      return this.a(jsonReader);
   }
}
