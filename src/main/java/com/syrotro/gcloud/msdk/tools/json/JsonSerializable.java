package com.syrotro.gcloud.msdk.tools.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the MSDK models: fills the @JsonProp fields of the whole class chain from a JSON object
 * and writes them back. Supports int, long, double, boolean, String, nested JsonSerializable and
 * @JsonList ArrayLists of either. A key that is absent leaves the field at its default; a value
 * of the wrong kind throws JSONException.
 */
public class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(String jsonStr) throws JSONException {
        this(new JSONObject(jsonStr));
    }

    public JsonSerializable(JSONObject jsonObject) throws JSONException {
        for (Field field : jsonFields(getClass())) {
            String key = field.getAnnotation(JsonProp.class).value();
            if (!jsonObject.has(key) || jsonObject.isNull(key)) {
                continue;
            }
            try {
                field.set(this, fromJson(jsonObject.get(key), field.getType(), field.getGenericType()));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new JSONException("field " + field.getName() + ": " + e);
            }
        }
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Field field : jsonFields(getClass())) {
            try {
                Object value = field.get(this);
                if (value != null) {
                    jsonObject.put(field.getAnnotation(JsonProp.class).value(), toJson(value));
                }
            } catch (IllegalAccessException e) {
                throw new JSONException("field " + field.getName() + ": " + e);
            }
        }
        return jsonObject;
    }

    private static List<Field> jsonFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(JsonProp.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object fromJson(Object value, Class<?> type, Type genericType) throws JSONException {
        if (type == int.class || type == Integer.class) {
            return toNumber(value).intValue();
        } else if (type == long.class || type == Long.class) {
            return toNumber(value).longValue();
        } else if (type == double.class || type == Double.class) {
            return toNumber(value).doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if ("true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
                return Boolean.parseBoolean(String.valueOf(value));
            }
            throw new JSONException(value + " is not a boolean");
        } else if (type == String.class) {
            return String.valueOf(value);
        } else if (JsonSerializable.class.isAssignableFrom(type)) {
            if (!(value instanceof JSONObject)) {
                throw new JSONException(value + " is not an object");
            }
            try {
                return type.getConstructor(JSONObject.class).newInstance(value);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause() instanceof JSONException ? (JSONException) e.getCause()
                        : new JSONException(String.valueOf(e.getCause()));
            } catch (ReflectiveOperationException e) {
                throw new JSONException(type.getName() + " has no JSONObject constructor");
            }
        } else if (List.class.isAssignableFrom(type)) {
            if (!(value instanceof JSONArray)) {
                throw new JSONException(value + " is not an array");
            }
            Type elementType = Object.class;
            if (genericType instanceof ParameterizedType) {
                elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            }
            Class<?> elementClass = elementType instanceof Class ? (Class<?>) elementType : Object.class;
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(elementClass == Object.class ? array.get(i) : fromJson(array.get(i), elementClass, elementClass));
            }
            return list;
        }
        return value;
    }

    private static Number toNumber(Object value) throws JSONException {
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            return Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            // not an integer, tried as a decimal below
        }
        try {
            return Double.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new JSONException(value + " is not a number");
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof JsonSerializable) {
            return ((JsonSerializable) value).toJSONObject();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(item == null ? JSONObject.NULL : toJson(item));
            }
            return array;
        }
        return value;
    }
}
