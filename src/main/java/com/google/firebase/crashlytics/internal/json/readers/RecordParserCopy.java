package com.google.firebase.crashlytics.internal.json.readers;

import android.util.JsonReader;

final class RecordParserCopy implements JsonParsers.JsonParser {

  private static final RecordParserCopy INSTANCE = new RecordParserCopy();

  public static JsonParsers.JsonParser getInstance() {
    return INSTANCE;
  }

  @Override
  public Object read(JsonReader reader) {
    try {
      return JsonParsers.parseRecord(reader);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any exception, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private RecordParserCopy() {}
}
