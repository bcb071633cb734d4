package com.google.firebase.crashlytics.internal.json.readers;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON onto plain Java values: an object becomes a LinkedHashMap, an array a List, a
 * string a String, a number a Long (or a Double when it has a fraction or exponent), a boolean a
 * Boolean and null null.
 */
public final class JsonParsers {

  public interface JsonParser {
    Object read(JsonReader reader);
  }

  // Any JSON value.
  public static Object parseValue(JsonReader reader) throws IOException {
    JsonToken token = reader.peek();
    if (token == JsonToken.BEGIN_OBJECT) {
      return parseRecord(reader);
    }
    if (token == JsonToken.BEGIN_ARRAY) {
      return parseItem(reader);
    }
    return parseElement(reader);
  }

  // An object.
  public static Map<String, Object> parseRecord(JsonReader reader) throws IOException {
    Map<String, Object> record = new LinkedHashMap<>();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = parseField(reader);
      record.put(name, parseValue(reader));
    }
    reader.endObject();
    return record;
  }

  // An array.
  public static List<Object> parseItem(JsonReader reader) throws IOException {
    List<Object> items = new ArrayList<>();
    reader.beginArray();
    while (reader.hasNext()) {
      items.add(parseValue(reader));
    }
    reader.endArray();
    return items;
  }

  // One name of an object and its value.
  public static Map.Entry<String, Object> parseEntry(JsonReader reader) throws IOException {
    String name = parseField(reader);
    return new AbstractMap.SimpleEntry<>(name, parseValue(reader));
  }

  // One name of an object.
  public static String parseField(JsonReader reader) throws IOException {
    return reader.nextName();
  }

  // A string, number, boolean or null.
  public static Object parseElement(JsonReader reader) throws IOException {
    JsonToken token = reader.peek();
    switch (token) {
      case STRING:
        return reader.nextString();
      case NUMBER:
        String number = reader.nextString();
        if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
          try {
            return Long.parseLong(number);
          } catch (NumberFormatException tooLong) {
            // falls through to a Double
          }
        }
        return Double.parseDouble(number);
      case BOOLEAN:
        return reader.nextBoolean();
      case NULL:
        reader.nextNull();
        return null;
      default:
        throw new IOException("Expected a scalar but was " + token);
    }
  }

  private JsonParsers() {}
}
