/*
 * Checks the JSON readers of this package against the platform JsonReader. Objects should come out
 * as Maps and arrays as Lists, whole numbers as Long and fractions as Double; booleans and nulls
 * come out as themselves. Malformed input, or a token of the wrong shape, must raise an exception.
 * Each reader is reached through its getInstance() and fed a fresh reader over a string.
 */
package com.google.firebase.crashlytics.internal.json.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {

    private static JsonReader reader(String json) {
        return new JsonReader(new StringReader(json));
    }

    // A reader inside an object of the given members, before the first name.
    private static JsonReader insideObject(String json) throws IOException {
        // The added braces make the members a valid object, and beginObject consumes the opening
        // brace, so the next token is the first name, which FieldParser and EntryParser start
        // from.
        JsonReader reader = reader("{" + json + "}");
        reader.beginObject();
        return reader;
    }

    @Test
    public void readersMapJsonOntoJavaValues() throws IOException {
        // Map.equals ignores order, so this expected map matches whatever Map type the parsers
        // return, as long as they hold the same keys and values.
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("name", "Cats");
        // Whole numbers are expected as Long (3 becomes 3L), and fractions as Double (1.5).
        record.put("n", 3L);
        record.put("x", 1.5);
        record.put("ok", true);
        // A JSON null is expected as a key that is present with a null value, not as a missing
        // key.
        record.put("none", null);
        record.put("list", Arrays.asList("a", Collections.singletonMap("b", 2L)));
        String json = "{\"name\":\"Cats\",\"n\":3,\"x\":1.5,\"ok\":true,\"none\":null,\"list\":[\"a\",{\"b\":2}]}";

        assertEquals(record, ValueParser.getInstance().read(reader(json)));
        assertEquals(record, RecordParser.getInstance().read(reader(json)));
        assertEquals(Arrays.asList(1L, "two"), ItemParser.getInstance().read(reader("[1,\"two\"]")));
        assertEquals("k", FieldParser.getInstance().read(insideObject("\"k\":[1]")));
        assertEquals(new AbstractMap.SimpleEntry<>("k", Arrays.asList(1L)),
                EntryParser.getInstance().read(insideObject("\"k\":[1]")));
        // 12345678901234567890 is larger than Long.MAX_VALUE (about 9.22e18), so ElementParser is
        // expected to give the nearest double instead of a Long.
        JsonReader number = insideObject("\"n\":12345678901234567890");
        number.nextName();
        assertEquals(12345678901234567890.0, ElementParser.getInstance().read(number));
    }

    @Test
    public void readersPassOnMalformedJsonAndNonScalarElements() {
        // With the colon missing, JsonReader rejects the text with an IOException, and the parser
        // lets it pass through.
        assertThrows(IOException.class, () -> ValueParser.getInstance().read(reader("{\"a\" 1}")));
        // An array is not a single scalar, so ElementParser reports it with an IOException.
        assertThrows(IOException.class, () -> ElementParser.getInstance().read(reader("[1]")));
        // Unlike the two cases above, this one expects IllegalStateException, the type JsonReader
        // uses when the next token is of the wrong kind.
        assertThrows(IllegalStateException.class, () -> RecordParser.getInstance().read(reader("[1]")));
    }
}
