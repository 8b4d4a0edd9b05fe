// Stand-in for the reflection helper of Meizu's common library under its shrunk name
// (com.meizu.common.util.f): a(Class) looks up a class, then a(name, types) a method and b(name) a field,
// as ReflectUtils does; the method's a(target, args) calls it.
package com.meizu.common.util;

import java.lang.reflect.InvocationTargetException;

public class f {
    private final ReflectUtils reflect;

    private f(ReflectUtils reflect) {
        this.reflect = reflect;
    }

    public static f a(Class<?> type) throws ClassNotFoundException {
        return new f(ReflectUtils.forClass(type));
    }

    public Method a(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return new Method(reflect.method(name, parameterTypes));
    }

    public ReflectUtils.FieldRef b(String name) throws NoSuchFieldException {
        return reflect.field(name);
    }

    public static class Method {
        private final ReflectUtils.MethodRef method;

        Method(ReflectUtils.MethodRef method) {
            this.method = method;
        }

        public Object a(Object target, Object... args) throws InvocationTargetException, IllegalAccessException {
            return method.invoke(target, args);
        }
    }
}
