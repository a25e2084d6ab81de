/*
 * Opens the app's SQLite database file and creates its schema. A single shared instance is built
 * on the first getInstance call, using the application context. The app's version code is the
 * schema version, so any change to it makes SQLiteOpenHelper run onUpgrade. The schema comes from
 * LocalTaskTable as pipe-separated statements, which executeSql splits and runs one by one. On
 * upgrade the known tables are dropped and rebuilt through onCreate, so stored rows are discarded.
 */
package cn.j0.task.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.j0.task.BaseApplication;
import cn.j0.task.utils.AppLog;
import cn.j0.task.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {
    final static String dbName = "j0_task_data.db";
    private static DBHelper instance;

    public DBHelper(Context context, String dbName,
                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper.
     */
    public synchronized static DBHelper getInstance() {
        if (instance == null) {
            int version = BaseApplication.getInstance().getAppVersionCode();
            instance = new DBHelper(BaseApplication.getInstance()
                    .getApplicationContext(), dbName, null, version);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        AppLog.d("create tables");
        executeSql(sqLiteDatabase, LocalTaskTable.create_t_pushmsg());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                          int newVersion) {
        // The drop has to come before onCreate, because the create statements use if not exists
        // and would otherwise keep the old table in place.
        executeSql(sqLiteDatabase, "drop table if exists t_test");
        executeSql(sqLiteDatabase, "drop table if exists t_pushmsg");
        onCreate(sqLiteDatabase);
    }

    /**
     * Blank input, and any blank piece after the split, is skipped. Each remaining piece goes to
     * execSQL on its own.
     */
    private void executeSql(SQLiteDatabase sqLiteDatabase, String sqls) {
        if (StringUtil.isBlank(sqls))
            return;
        String[] sqlArr = sqls.split("[|]");
        if (sqlArr == null || sqlArr.length == 0)
            return;
        for (int i = 0; i < sqlArr.length; i++) {
            String sql = sqlArr[i];
            if (!StringUtil.isBlank(sql)) {
                try {
                    sqLiteDatabase.execSQL(sql);
                } catch (SQLException e) {
                    AppLog.d(e.getMessage(), e);
                }
            }
        }
    }

    // 未使用
    private void executeFile(SQLiteDatabase sqLiteDatabase,
                             String tableName, String filename) {
        // Each line read from the asset becomes one statement of the form "insert into tableName
        // values (line)". A failed insert is logged and reading continues. All three streams are
        // closed in the finally block.
        InputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = BaseApplication.getInstance().getApplicationContext()
                    .getAssets().open(filename);
            streamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(streamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                try {
                    String[] datas = line.split("\n");
                    for (String data : datas) {
                        StringBuffer strBuff = new StringBuffer();
                        strBuff.append("insert into ").append(tableName)
                                .append(" values (").append(data).append(")");
                        try {
                            sqLiteDatabase.execSQL(strBuff.toString());
                        } catch (SQLException e) {
                            AppLog.d(e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    AppLog.d(e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            AppLog.d(e.getMessage(), e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    AppLog.d(e.getMessage(), e);
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    AppLog.d(e.getMessage(), e);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLog.d(e.getMessage(), e);
                }
            }
        }

    }
}
