/*
 * Builds the DDL for t_pushmsg as one string holding two statements joined by a pipe.
 * DBHelper.executeSql splits the string and runs each statement separately.
 */
package cn.j0.task.dao;

public class LocalTaskTable {

    public static String create_t_pushmsg() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("CREATE TABLE if not exists t_pushmsg ( ");
        stringBuilder.append("id integer PRIMARY KEY AUTOINCREMENT NOT NULL, ");
        stringBuilder.append("taskId int NOT NULL, ");
        stringBuilder.append("data text NOT NULL, ");
        stringBuilder.append("create_date timestamp); ");
        // The separator must be a pipe, not a semicolon, because the trigger body below contains
        // its own semicolons.
        stringBuilder.append("|");

        // After each insert, this sets the new row's create_date to SQLite's current UTC date and
        // time, replacing whatever the insert supplied.
        stringBuilder
                .append("CREATE TRIGGER if not exists t_pushmsg_trigger_ai "
                        + "AFTER INSERT "
                        + "ON t_pushmsg "
                        + "BEGIN "
                        + "UPDATE t_pushmsg SET create_date = DATETIME('NOW') "
                        + " WHERE rowid = new.rowid; END; ");
        return stringBuilder.toString();
    }
}
