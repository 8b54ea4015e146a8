/*
 * Part of the stand-in of the shop API server (see StubServer): one in-memory table of stored JSON
 * objects of one kind, with ids counted from 1.
 */
package com.landalix.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Table {

    private final Map<Integer, JsonObject> rows = new LinkedHashMap<>();
    private int nextId = 1;

    /** Stores a copy of the fields with a new id in front and returns the stored row. */
    JsonObject add(JsonObject fields) {
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId);
        fields.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        rows.put(nextId++, row);
        return row;
    }

    /** The row with that id, or null when there is none (a text that is no number included). */
    JsonObject get(String id) {
        try {
            return rows.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    void remove(JsonObject row) {
        rows.remove(row.get("id").getAsInt());
    }

    List<JsonObject> all() {
        return new ArrayList<>(rows.values());
    }
}
