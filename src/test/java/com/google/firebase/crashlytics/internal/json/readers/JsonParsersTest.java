package com.google.firebase.crashlytics.internal.json.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.util.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {

    private static JsonReader reader(String json) {
        return new JsonReader(new StringReader(json));
    }

    @Test
    public void mapsJsonOntoJavaValues() throws IOException {
        Map<String, Object> record = (Map<String, Object>) JsonParsers.parseValue(
                reader("{\"name\":\"Cats\",\"n\":3,\"x\":1.5,\"ok\":true,\"none\":null,\"list\":[\"a\",{\"b\":2}]}"));

        assertEquals(Arrays.asList("name", "n", "x", "ok", "none", "list"), Arrays.asList(record.keySet().toArray()));
        assertEquals("Cats", record.get("name"));
        assertEquals(3L, record.get("n"));
        assertEquals(1.5, record.get("x"));
        assertEquals(true, record.get("ok"));
        assertNull(record.get("none"));
        List<Object> list = (List<Object>) record.get("list");
        assertEquals("a", list.get(0));
        assertEquals(2L, ((Map<String, Object>) list.get(1)).get("b"));

        JsonReader entries = reader("{\"k\":[1]}");
        entries.beginObject();
        Map.Entry<String, Object> entry = JsonParsers.parseEntry(entries);
        assertEquals("k", entry.getKey());
        assertEquals(Arrays.asList(1L), entry.getValue());
    }

    @Test
    public void refusesMalformedJsonAndNonScalarElements() {
        assertThrows(IOException.class, () -> JsonParsers.parseValue(reader("{\"a\" 1}")));
        assertThrows(IOException.class, () -> JsonParsers.parseElement(reader("[1]")));
    }
}
