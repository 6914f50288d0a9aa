// Stand-in for the Firebase Realtime Database snapshot: an immutable copy of one node of the
// in-memory tree, its children ordered by key or by the query's orderByChild value.
package com.google.firebase.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    final String mKey;
    final JsonElement mValue;
    private final String mOrderBy;

    DataSnapshot(String key, JsonElement value, String orderBy) {
        mKey = key;
        mValue = value;
        mOrderBy = orderBy;
    }

    /** The node as Firebase hands it out: Map, List, String, Long, Double, Boolean or null. */
    public Object getValue() {
        return toJava(mValue);
    }

    public boolean hasChildren() {
        return (mValue.isJsonObject() && mValue.getAsJsonObject().size() > 0)
                || (mValue.isJsonArray() && mValue.getAsJsonArray().size() > 0);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : mValue.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue(), null));
            }
        } else if (mValue.isJsonArray()) {
            JsonArray array = mValue.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), array.get(i), null));
            }
        }
        children.sort((a, b) -> {
            int byValue = mOrderBy == null ? 0 : compareValues(a.orderValue(mOrderBy), b.orderValue(mOrderBy));
            return byValue != 0 ? byValue : compareKeys(a.mKey, b.mKey);
        });
        return children;
    }

    private JsonElement orderValue(String child) {
        return mValue.isJsonObject() ? mValue.getAsJsonObject().get(child) : null;
    }

    /** Nulls first, then false, true, numbers, strings and objects last. */
    private static int compareValues(JsonElement a, JsonElement b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || rank(a) == 0 || rank(a) == 4) {
            return rank;
        }
        JsonPrimitive pa = a.getAsJsonPrimitive();
        JsonPrimitive pb = b.getAsJsonPrimitive();
        if (pa.isBoolean()) {
            return Boolean.compare(pa.getAsBoolean(), pb.getAsBoolean());
        }
        return pa.isNumber() ? Double.compare(pa.getAsDouble(), pb.getAsDouble()) : pa.getAsString().compareTo(pb.getAsString());
    }

    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        if (!value.isJsonPrimitive()) {
            return 4;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isBoolean() ? 1 : primitive.isNumber() ? 2 : 3;
    }

    /** Keys that are whole numbers come first, in numeric order, then the others as text. */
    private static int compareKeys(String a, String b) {
        // Any key of up to 18 digits counts as a number here, whereas Firebase sorts numerically
        // only keys that parse as 32-bit integers.
        boolean numberA = a.matches("-?\\d{1,18}");
        boolean numberB = b.matches("-?\\d{1,18}");
        if (numberA && numberB) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        return numberA != numberB ? (numberA ? -1 : 1) : a.compareTo(b);
    }

    private static Object toJava(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // Every JSON object becomes a Map here, while Firebase hands out a List for a node whose
        // keys are integers from 0 with more than half of them filled.
        if (value.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (value.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : value.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        double number = primitive.getAsDouble();
        return number == Math.rint(number) && !primitive.getAsString().contains(".") ? (Object) primitive.getAsLong() : number;
    }
}
