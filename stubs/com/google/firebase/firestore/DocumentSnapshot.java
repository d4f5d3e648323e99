// Replacement for Firestore's DocumentSnapshot (see FirebaseFirestore.java). toObject builds the
// class through its no-arg constructor and setters, converting numbers to the declared types and
// nested maps and lists to the declared classes, as Firestore's class mapper does.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> type) {
        return data == null ? null : (T) convert(data, type);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Type type) {
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        if (value == null) return null;
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (raw == List.class) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<Object>) value) list.add(convert(item, args[0]));
                return list;
            }
            if (raw == Map.class) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    map.put(e.getKey(), convert(e.getValue(), args[1]));
                }
                return map;
            }
            type = raw;
        }
        Class<?> cls = (Class<?>) type;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (cls == int.class || cls == Integer.class) return n.intValue();
            if (cls == long.class || cls == Long.class) return n.longValue();
            if (cls == double.class || cls == Double.class) return n.doubleValue();
            if (cls == float.class || cls == Float.class) return n.floatValue();
            return n;
        }
        // Nothing else is converted, whereas Firestore's mapper also turns strings into enums and
        // Timestamps into Dates.
        if (!(value instanceof Map) || cls.isAssignableFrom(value.getClass())) return value;
        try {
            Object bean = cls.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> field : ((Map<String, Object>) value).entrySet()) {
                String name = field.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                // A field with no matching setter is skipped silently, where Firestore's mapper
                // logs a warning.
                for (Method method : cls.getMethods()) {
                    // Public fields are not filled here, though Firestore's mapper sets them too.
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        Object converted = convert(field.getValue(), method.getGenericParameterTypes()[0]);
                        if (converted != null || !method.getParameterTypes()[0].isPrimitive()) {
                            method.invoke(bean, converted);
                        }
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + cls, e);
        }
    }
}
