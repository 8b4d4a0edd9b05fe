package com.meizu.familyguard.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The shared body of the hand-written DAOs of {@link FamilyGuardDatabase}: parameter binding, row
 * mapping (each column into the public field of the same name; SQL aliases rename columns whose
 * entity field is named otherwise), writes inside a Room transaction (so observers are told), and
 * observable queries through the database's invalidation tracker.
 */
public final class DaoSupport {
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    private DaoSupport() {
    }

    public static void bind(SupportSQLiteProgram program, Object... args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            int index = i + 1;
            if (arg == null) {
                program.bindNull(index);
            } else if (arg instanceof String) {
                program.bindString(index, (String) arg);
            } else if (arg instanceof Boolean) {
                program.bindLong(index, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof Double || arg instanceof Float) {
                program.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(index, ((Number) arg).longValue());
            } else if (arg instanceof byte[]) {
                program.bindBlob(index, (byte[]) arg);
            } else {
                throw new IllegalArgumentException("unsupported argument " + arg.getClass());
            }
        }
    }

    /** Reads every row of the query into a new instance of type. */
    public static <T> List<T> list(RoomDatabase db, Class<T> type, String sql, Object... args) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
        bind(query, args);
        Cursor cursor = db.query(query);
        try {
            return rows(cursor, type);
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** The first row, or null when nothing matches. */
    public static <T> T first(RoomDatabase db, Class<T> type, String sql, Object... args) {
        List<T> rows = list(db, type, sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row as a long, 0 when there is no row or it is null. */
    public static long number(RoomDatabase db, String sql, Object... args) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
        bind(query, args);
        Cursor cursor = db.query(query);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Runs an UPDATE/DELETE in a transaction and returns the number of rows it changed. */
    public static int update(RoomDatabase db, String sql, Object... args) {
        SupportSQLiteStatement statement = db.compileStatement(sql);
        bind(statement, args);
        db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            db.setTransactionSuccessful();
            return count;
        } finally {
            close(statement);
            db.endTransaction();
        }
    }

    /** Runs an INSERT in a transaction and returns the new row id (-1 when it was ignored). */
    public static long insert(RoomDatabase db, String sql, Object... args) {
        SupportSQLiteStatement statement = db.compileStatement(sql);
        bind(statement, args);
        db.beginTransaction();
        try {
            long id = statement.executeInsert();
            db.setTransactionSuccessful();
            return id;
        } finally {
            close(statement);
            db.endTransaction();
        }
    }

    private static void close(SupportSQLiteStatement statement) {
        try {
            statement.close();
        } catch (IOException ignored) {
            // nothing more can be done with a statement that failed to close
        }
    }

    /** A LiveData that re-runs the query whenever one of the tables changes. */
    public static <T> LiveData<T> live(RoomDatabase db, String[] tables, Callable<T> query) {
        return db.getInvalidationTracker().createLiveData(tables, false, query);
    }

    /**
     * An Observable that emits the query's result on subscription and again after each change to
     * one of the tables, on the database's query executor.
     */
    public static <T> Observable<T> observe(RoomDatabase db, String[] tables, Callable<T> query) {
        Observable<Object> changes = Observable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tables) {
                @Override
                public void onInvalidated(Set<String> changed) {
                    emitter.onNext(Boolean.TRUE);
                }
            };
            db.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> db.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(Boolean.TRUE);
        });
        return changes.observeOn(Schedulers.from(db.getQueryExecutor())).map(signal -> query.call());
    }

    /** The same as {@link #observe}, as a Flowable keeping the latest result. */
    public static <T> Flowable<T> flowable(RoomDatabase db, String[] tables, Callable<T> query) {
        return observe(db, tables, query).toFlowable(BackpressureStrategy.LATEST);
    }

    /** Reads every remaining row of the cursor (paging sources convert their pages with it). */
    public static <T> List<T> rows(Cursor cursor, Class<T> type) {
        List<T> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            result.add(read(cursor, type));
        }
        return result;
    }

    static <T> T read(Cursor cursor, Class<T> type) {
        try {
            T row = type.getDeclaredConstructor().newInstance();
            Map<String, Field> fields = fields(type);
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field field = fields.get(cursor.getColumnName(i));
                if (field != null) {
                    field.set(row, value(cursor, i, field.getType()));
                }
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + type.getName(), e);
        }
    }

    private static Object value(Cursor cursor, int i, Class<?> type) {
        boolean isNull = cursor.isNull(i);
        if (type == long.class) return isNull ? 0L : cursor.getLong(i);
        if (type == int.class) return isNull ? 0 : cursor.getInt(i);
        if (type == boolean.class) return !isNull && cursor.getInt(i) != 0;
        if (type == double.class) return isNull ? 0d : cursor.getDouble(i);
        if (type == float.class) return isNull ? 0f : cursor.getFloat(i);
        if (isNull) return null;
        if (type == String.class) return cursor.getString(i);
        if (type == Long.class) return cursor.getLong(i);
        if (type == Integer.class) return cursor.getInt(i);
        if (type == Boolean.class) return cursor.getInt(i) != 0;
        if (type == Double.class) return cursor.getDouble(i);
        if (type == Float.class) return cursor.getFloat(i);
        if (type == byte[].class) return cursor.getBlob(i);
        throw new IllegalArgumentException("unsupported field type " + type);
    }

    private static synchronized Map<String, Field> fields(Class<?> type) {
        Map<String, Field> fields = FIELDS.get(type);
        if (fields == null) {
            fields = new HashMap<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || fields.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
            FIELDS.put(type, fields);
        }
        return fields;
    }
}
