// Stands in for com.android.internal.util.Predicate, an interface of older Android platforms that
// Fresco 0.8.1 (served as an AAR) builds on and that newer platforms no longer carry.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
