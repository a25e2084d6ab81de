/*
 * Gives DAO subclasses a lazily resolved SQLite helper, plus shortcuts for statements, queries and
 * transactions. The helper class is read from the subclass's generic type argument, and its static
 * getInstance method is called by reflection. The result is cached in dbHelper. Every statement
 * and query method goes through getDbHelper, so the first call to any of them triggers the lookup.
 * Query rows are mapped one at a time by a DomainConverter that reads columns through
 * CursorHelper.
 */
package cn.j0.task.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.j0.task.utils.AppLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T extends SQLiteOpenHelper> {
    public static boolean isinit = false;
    public static final int LIST_PAGE_SIZE = 10;
    /**
     * Cached on first use. If the reflective lookup fails it stays null, and getDbHelper then
     * returns null.
     */
    private T dbHelper;

    public T getDbHelper() {
        if (dbHelper == null) {
            injectDbHelper();
        }
        return dbHelper;
    }

    protected void execSQL(String sql, Object[] args) {
        getDbHelper().getWritableDatabase().execSQL(sql, args);
    }

    protected void execSQL(String sql) {
        getDbHelper().getWritableDatabase().execSQL(sql);
    }

    protected Cursor rawQuery(String sql, String[] args) {
        return getDbHelper().getReadableDatabase().rawQuery(sql, args);
    }

    protected Cursor rawQuery(String sql) {
        return getDbHelper().getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Each row is wrapped in a new CursorHelper and handed to the converter, and the results keep
     * cursor order. An empty result gives an empty list. The cursor is closed even when the
     * converter throws.
     */
    protected <M> List<M> querySql(String sql, String[] args, DomainConverter<M> domainConverter) {
        Cursor c = getDbHelper().getReadableDatabase().rawQuery(sql, args);
        List<M> resultSet = new ArrayList<M>();
        try {
            while (c.moveToNext()) {
                CursorHelper cursorHelper = new CursorHelper(c);
                M domain = domainConverter.convertAsDomain(cursorHelper);
                resultSet.add(domain);
            }
        } finally {
            c.close();
        }
        return resultSet;
    }

    public void doInTransaction(SafeActionInTransaction safeActionInTransaction) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        // Only the outermost call opens and closes the transaction, so nested calls join the
        // running one. If action throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the work back.
        boolean began = !db.inTransaction();
        if (began)
            db.beginTransaction();
        try {
            safeActionInTransaction.action();
            if (began)
                db.setTransactionSuccessful();
        } finally {
            if (began)
                db.endTransaction();
        }
    }

    private void injectDbHelper() {
        // For LocalTaskDao, which extends BaseDao<DBHelper>, this resolves to DBHelper.class and
        // then calls DBHelper.getInstance().
        Class clazz = findParameterizedType(getClass(), 0);
        try {
            Class helperClass = Class.forName(clazz.getName());
            Method method = clazz.getMethod("getInstance");
            // getInstance is static, so the object passed to invoke is ignored.
            dbHelper = (T) method.invoke(helperClass);
        } catch (IllegalAccessException e) {
            AppLog.d(e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            AppLog.d(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            AppLog.d(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first actual type argument of the generic superclass, or of the grandparent when
     * the parent is not parameterized. Returns null when neither is parameterized.
     */
    public static <T> Class<T> findParameterizedType(
            final Class<?> clazz, int index) {
        Class c = null;
        Type type = clazz.getGenericSuperclass();
        // 直接父类不是参数化类型时，再向上查找一层
        if (!(type instanceof ParameterizedType)) {
            type = clazz.getSuperclass().getGenericSuperclass();
        }
        if (type instanceof ParameterizedType) {
            Type[] result = ((ParameterizedType) type).getActualTypeArguments();
            if (result == null || result.length == 0) {
                c = null;
            } else
                c = (Class) result[0];
        }
        return c;
    }

    public interface SafeActionInTransaction {
        public void action();
    }

    ;

    public interface DomainConverter<M> {
        public M convertAsDomain(CursorHelper cursorHelper);
    }

    ;

    public static class CursorHelper {
        private Cursor cursor;

        public CursorHelper(Cursor cursor) {
            this.cursor = cursor;
        }

        /**
         * The positional getters take 1-based indexes, so getString(1) reads cursor column 0.
         */
        public String getString(int idx) {
            return cursor.getString(idx - 1);
        }

        public int getInt(int idx) {
            return cursor.getInt(idx - 1);
        }

        /**
         * The name-based getters return null, 0 or 0.0 for an absent column instead of throwing.
         */
        public String getString(String columnName) {
            int idx = cursor.getColumnIndex(columnName);
            if (idx != -1)
                return cursor.getString(idx);
            else
                return null;
        }

        public int getInt(String columnName) {
            int idx = cursor.getColumnIndex(columnName);
            if (idx != -1)
                return cursor.getInt(idx);
            else
                return 0;
        }

        public double getDouble(String columnName) {
            int idx = cursor.getColumnIndex(columnName);
            if (idx != -1)
                return cursor.getDouble(idx);
            return 0;
        }

    }
}
