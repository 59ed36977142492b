/*
 * Reflection helpers that read a public static field or call a public method by name, with
 * variants that return null instead of throwing.
 */
package com.sankuai.xmpp.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    public static Object getStaticFieldValue(String clazzName, String name) {
        Object value = null;
        try {
            Class<?> clazz = Class.forName(clazzName);
            // getField finds only public fields, inherited ones included; null comes back both on
            // failure and for a field holding null.
            Field field = clazz.getField(name);
            value = field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Object invokeMethod(Object object, String methodName, Class<?>[] argTypes, Object[] argValues)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = object.getClass();
        // getMethod needs the exact declared parameter types and sees only public methods.
        Method method = clazz.getMethod(methodName, argTypes);
        return method.invoke(object, argValues);
    }

    public static Object invokeMethodSafely(Object object, String methodName, Class<?>[] argTypes, Object[] argValues) {
        Object result = null;
        try {
            result = ReflectUtils.invokeMethod(object, methodName, argTypes, argValues);
        } catch (Exception e) {
            // Any failure, including an exception thrown by the invoked method, is printed and
            // becomes a null result.
            e.printStackTrace();
        }
        return result;
    }
}
