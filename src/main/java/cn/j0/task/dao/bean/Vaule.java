/*
 * The value has no setters, so its label and praise flag are fixed once built, and only code in
 * this package can build one through the package-private constructor.
 */
package cn.j0.task.dao.bean;

import java.io.Serializable;

/**
 * 评价指标的一个可选分值，例如 "+2"(表扬)或 "-1"(待改进)。
 */
public class Vaule implements Serializable {

    private String value;
    /**
     * 1 表示表扬(正面)，其它表示待改进
     */
    private int isPositive;

    Vaule(String value, int isPositive) {
        this.value = value;
        this.isPositive = isPositive;
    }

    public String getValue() {
        return value;
    }

    public int getIsPositive() {
        return isPositive;
    }
}
