package com.gallavio.util.rx;

import android.database.Cursor;

import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Tuple;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Observables over the rows of a cursor or a query result. Each row is emitted in order and the
 * cursor (or result) is closed once the rows are consumed, on error or on dispose.
 */
public class RxCursors {

    private RxCursors() {
    }

    /**
     * Emits the mapper's value for each row of the cursor, moving from its current position to
     * the last row.
     */
    public static <T> Observable<T> consumeMap(Cursor cursor, Function<Cursor, T> mapper) {
        return Observable.using(
                () -> cursor,
                c -> Observable.<T>create(emitter -> {
                    while (!emitter.isDisposed() && c.moveToNext()) {
                        emitter.onNext(mapper.apply(c));
                    }
                    emitter.onComplete();
                }),
                Cursor::close);
    }

    /**
     * Emits each tuple of the query result.
     */
    public static Observable<Tuple> consume(QueryResult queryResult) {
        return Observable.using(
                () -> queryResult,
                result -> Observable.<Tuple>create(emitter -> {
                    while (!emitter.isDisposed() && result.hasMoreElements()) {
                        emitter.onNext(result.nextElement());
                    }
                    emitter.onComplete();
                }),
                QueryResult::close);
    }
}
