// Stand-in for the reflection helper of Meizu's common library (com.meizu.common.util.ReflectUtils):
// finds a field or method on a class or its superclasses, makes it accessible, and reads, writes or calls it.
package com.meizu.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    final Class<?> type;

    ReflectUtils(Class<?> type) {
        this.type = type;
    }

    public static ReflectUtils forClass(Class<?> type) throws ClassNotFoundException {
        return new ReflectUtils(type);
    }

    public static ReflectUtils forName(String className) throws ClassNotFoundException {
        return new ReflectUtils(Class.forName(className));
    }

    public static ReflectUtils forObject(Object object) {
        return new ReflectUtils(object.getClass());
    }

    public static ReflectUtils from(Object object) {
        return forObject(object);
    }

    public MethodRef method(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return new MethodRef(method);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    public FieldRef field(String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return new FieldRef(field);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    public static class MethodRef {
        final Method method;

        MethodRef(Method method) {
            this.method = method;
        }

        /** Calls the method on target (null for a static one). */
        public Object invoke(Object target, Object... args) throws InvocationTargetException, IllegalAccessException {
            return method.invoke(target, args);
        }
    }

    public static class FieldRef {
        final Field field;

        FieldRef(Field field) {
            this.field = field;
        }

        /** The field's value on target (null for a static one). */
        @SuppressWarnings("unchecked")
        public <T> T get(Object target) throws IllegalAccessException {
            return (T) field.get(target);
        }

        public void set(Object target, Object value) throws IllegalAccessException {
            field.set(target, value);
        }
    }
}
