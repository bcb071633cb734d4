/*
 * Adapts JsonParsers.parseEntry to the JsonParser interface as a stateless singleton, so checked
 * exceptions from parsing pass through read without being declared or wrapped.
 */
package com.google.firebase.crashlytics.internal.json.readers;

import android.util.JsonReader;

final class EntryParser implements JsonParsers.JsonParser {

  private static final EntryParser INSTANCE = new EntryParser();

  public static JsonParsers.JsonParser getInstance() {
    return INSTANCE;
  }

  @Override
  public Object read(JsonReader reader) {
    try {
      return JsonParsers.parseEntry(reader);
    } catch (Throwable thrown) {
      // The caller gets the original throwable, not a RuntimeException wrapper, so it can catch
      // the real type.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any exception, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private EntryParser() {}
}
