package com.welnoto.ischool.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection over a class together with its superclasses, so members declared (even privately)
 * by a base class are found from a subclass.
 */
public class ClassExtensions {

    /**
     * All fields declared by the class and its superclasses (up to, not including, Object), the
     * base class's first.
     */
    public static List<Field> getAllDeclaredFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            // Inserting at 0 puts each superclass's fields before those found so far, so the root
            // base class's fields come first.
            fields.addAll(0, Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    /**
     * The method of that name and parameter types declared by the class or its nearest
     * superclass that has one, whatever its access; null if none does.
     */
    public static Method getDeclaredMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        // Unlike getAllDeclaredFields, this walk includes Object.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                // Matches the exact parameter types only, not their supertypes.
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
