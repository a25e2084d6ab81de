/*
 * Wraps a single action string, and the ACTION_ constants give fixed values callers can pass in.
 * Neither the constructor nor setAction checks that the value is one of them, so any string,
 * including null, is stored.
 */
package cn.j0.task.dao.bean;

public class HomeItem {

    public static final String ACTION_MY_CLASS = "cn.j0.j0task.action.MainItem.MyClass";
    public static final String ACTION_MY_MIRCO = "cn.j0.j0task.action.MainItem.MyMirco";
    public static final String ACTION_MY_DOC = "cn.j0.j0task.action.MainItem.MyDoc";
    public static final String ACTION_MY_WRONG = "cn.j0.j0task.action.MainItem.MyWrong";
    public static final String ACTION_MY_WEEKLY = "cn.j0.j0task.action.MainItem.MyWeekly";
    public static final String ACTION_MY_SCHEDULE = "cn.j0.j0task.action.MainItem.MySchedule";
    public static final String ACTION_ARRANGEMENT_WORK = "cn.j0.j0task.action.MainItem.ArrangementWork";
    public static final String ACTION_WORK_LIST = "cn.j0.j0task.action.MainItem.WorkList";
    public static final String ACTION_XCLASS = "cn.j0.j0task.action.MainItem.Xclass";
    public static final String ACTION_SCANNER = "cn.j0.j0task.action.MainItem.Scanner";

    /**
     * Can change after construction through setAction, so getAction returns whatever value was set
     * last.
     */
    private String action;

    public HomeItem(String action) {
        super();
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

}
