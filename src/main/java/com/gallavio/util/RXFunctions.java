package com.gallavio.util;

import io.reactivex.functions.Function;

/**
 * Functions of more arguments than RxJava declares, for combineLatest over many sources.
 */
public class RXFunctions {

    public interface Function13<T1,T2,T3,T4,T5,T6,T7,T8,T9,T10,T11,T12,T13,R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13) throws Exception;
    }

    /**
     * The function as an RxJava combiner of the values array, in source order.
     */
    @SuppressWarnings("unchecked")
    public static <T1,T2,T3,T4,T5,T6,T7,T8,T9,T10,T11,T12,T13,R> Function<Object[], R> toFunction(Function13<T1,T2,T3,T4,T5,T6,T7,T8,T9,T10,T11,T12,T13,R> function) {
        return values -> function.apply((T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3], (T5) values[4], (T6) values[5], (T7) values[6], (T8) values[7], (T9) values[8], (T10) values[9], (T11) values[10], (T12) values[11], (T13) values[12]);
    }
}
