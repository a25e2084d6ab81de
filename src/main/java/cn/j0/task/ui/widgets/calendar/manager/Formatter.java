/*
 * Interface for turning Joda LocalDate values into display text: header text from a mode and two
 * dates, and day names.
 */
package cn.j0.task.ui.widgets.calendar.manager;

import android.support.annotation.NonNull;

import org.joda.time.LocalDate;

public interface Formatter {

    public String getHeaderText(int mode, @NonNull LocalDate firstDate, @NonNull LocalDate secondDate);

    public String getDayName(@NonNull LocalDate date);
}
