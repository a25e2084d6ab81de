/*
 * Converts between date strings, Date objects and display text. Each call builds a new
 * SimpleDateFormat, mostly with fixed patterns such as yyyy-MM-dd or yyyy-MM-dd HH:mm:ss. The
 * friendly-date methods compare the parsed value with the current Calendar, then pick either a
 * today/yesterday label or a month-and-day string laid out for the locale. The locale captured
 * when the class loads is the one static value these methods read, and it chooses between the
 * Chinese and English layouts. The arithmetic helpers go through Calendar.add, and the difference
 * helpers work on millisecond gaps.
 */
package cn.j0.task.utils;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

	public final static String DF_LONG_DATE = "yyyy-MM-dd HH:mm:ss";
	public final static String DF_SHORT_DATE = "yyyy-MM-dd";

	/**
	 * Read once, when the class is initialized, so a later change of device language is not picked
	 * up. BaseApplication.getInstance() must already return the running application when DateUtil
	 * is first touched. Only an exact match with Locale.CHINA selects the Chinese layout; every
	 * other locale gets English.
	 */
	private static Locale local = BaseApplication.getInstance().getResources()
			.getConfiguration().locale;

	/**
	 * Expects yyyy-MM-dd HH:mm and always appends the 24-hour time. A date on the current day, or
	 * the day before in the same year, gets the today or yesterday string. Any other date gets
	 * month and day, plus the year when the year differs. In English, March 2 at 10:30 from an
	 * earlier year renders as Mar 2nd,<year> 10:30. Null, blank and unparseable input all return
	 * an empty string.
	 */
	public static String toCommentFriendlyDate(String dateString) {
		StringBuilder friendlyDateStringBuilder;
		boolean sameYear;
		if (dateString == null || "".equals(dateString.trim())) {
			return "";
		} else {
			friendlyDateStringBuilder = new StringBuilder();
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				Date formatDate = dateFormat.parse(dateString);
				Calendar now = Calendar.getInstance();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(formatDate);
				// The day-of-year difference is only compared when sameYear holds. Dec 31 seen on
				// Jan 1 is therefore not yesterday: sameYear is false, so it falls through to the
				// full date.
				sameYear = (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR));
				int dayDiff = calendar.get(Calendar.DAY_OF_YEAR)
						- now.get(Calendar.DAY_OF_YEAR);
				if (sameYear) {
					if (dayDiff == 0) {
						friendlyDateStringBuilder.append(BaseApplication
								.getInstance().getString(R.string.today));
						friendlyDateStringBuilder.append(" "
								+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
								+ calendar.get(Calendar.MINUTE));
						return friendlyDateStringBuilder.toString();
					} else if (dayDiff == -1) {
						friendlyDateStringBuilder.append(BaseApplication
								.getInstance().getString(R.string.yestoday));
						friendlyDateStringBuilder.append(" "
								+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
								+ calendar.get(Calendar.MINUTE));
						return friendlyDateStringBuilder.toString();
					}

				}

				// The Chinese layout puts the year in front of the month and day. The English
				// branch below appends it after the ordinal day instead.
				if (!sameYear && local.equals(Locale.CHINA)) {
					friendlyDateStringBuilder.append(calendar.get(Calendar.YEAR)
							+ "年 ");
				}
				if (local.equals(Locale.CHINA)) {
					friendlyDateStringBuilder.append((calendar
							.get(Calendar.MONTH) + 1)
							+ "月"
							+ calendar.get(Calendar.DAY_OF_MONTH) + "日");
				} else {
					friendlyDateStringBuilder
							.append(monthNumber2En(calendar.get(Calendar.MONTH) + 1)
									+ " " + calendar.get(Calendar.DAY_OF_MONTH)
									+ ordinalSuffix(calendar.get(Calendar.DAY_OF_MONTH)));
				}

				if (!sameYear && !local.equals(Locale.CHINA)) {
					friendlyDateStringBuilder
							.append("," + calendar.get(Calendar.YEAR));
				}

				friendlyDateStringBuilder.append(" "
						+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
						+ calendar.get(Calendar.MINUTE));

			} catch (ParseException e) {
				e.printStackTrace();
				return "";
			}

			return friendlyDateStringBuilder.toString();
		}
	}

	/**
	 * Parses with the caller's pattern and returns a label without a time of day. A same-year date
	 * one day either side of today becomes today, tomorrow or yesterday. Otherwise it gets month
	 * and day, plus the year when it differs. Same-year dates whose dayDiff is 7 or less also get
	 * a weekday name.
	 */
	public static String toFriendlyDate(String dateString, String format) {
		StringBuilder friendlyDateStringBuilder;
		boolean sameYear;
		if (dateString == null || "".equals(dateString.trim())) {
			return "";
		} else {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(format);
				Date formatDate = dateFormat.parse(dateString);
				Calendar now = Calendar.getInstance();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(formatDate);
				sameYear = (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) ? true
						: false;
				int dayDiff = calendar.get(Calendar.DAY_OF_YEAR)
						- now.get(Calendar.DAY_OF_YEAR);
				if (sameYear) {
					if (dayDiff == 0) {
						return BaseApplication.getInstance().getString(
								R.string.today);
					} else if (dayDiff == 1) {
						return BaseApplication.getInstance().getString(
								R.string.tommorrow);
					} else if (dayDiff == -1) {
						return BaseApplication.getInstance().getString(
								R.string.yestoday);
					}

				}

				// The builder is created only after the single-word cases have returned.
				friendlyDateStringBuilder = new StringBuilder();
				if (!sameYear && local.equals(Locale.CHINA)) {
					friendlyDateStringBuilder.append(calendar.get(Calendar.YEAR)
							+ "年 ");
				}
				if (local.equals(Locale.CHINA)) {
					friendlyDateStringBuilder.append((calendar
							.get(Calendar.MONTH) + 1)
							+ "月"
							+ calendar.get(Calendar.DAY_OF_MONTH) + "日");
				} else {
					friendlyDateStringBuilder
							.append(monthNumber2En(calendar.get(Calendar.MONTH) + 1)
									+ " " + calendar.get(Calendar.DAY_OF_MONTH)
									+ ordinalSuffix(calendar.get(Calendar.DAY_OF_MONTH)));
				}

				if (!sameYear && !local.equals(Locale.CHINA)) {
					friendlyDateStringBuilder
							.append("," + calendar.get(Calendar.YEAR));
				}
				// dayDiff is the target day minus today, so it is negative for past dates. Five
				// days ahead gives 5, which gets a weekday. Thirty days back gives -30, which also
				// passes the <= 7 test.
				if (sameYear) {
					if (dayDiff <= 7) {
						if (local.equals(Locale.CHINA)) {
							// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so shifting it
							// gives Monday as 1 and Sunday as 7.
							friendlyDateStringBuilder.append(" 星期"
									+ number2chinese(((calendar
											.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)));
						} else {
							friendlyDateStringBuilder.append(" "
									+ weekNumber2En(((calendar
											.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)));
						}

					}

				}

				return friendlyDateStringBuilder.toString();

			} catch (ParseException e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	/**
	 * Shortcut for dates stored as yyyy-MM-dd.
	 */
	public static String toFriendlyDate(String dateString) {
		return toFriendlyDate(dateString, "yyyy-MM-dd");
	}

	/**
	 * Maps 1 (Monday) through 7 (Sunday), the numbering produced by the weekday shift in
	 * toFriendlyDate. Any other number gives an empty string.
	 */
	private static String weekNumber2En(int number) {
		return number == 1 ? "Mon" : number == 2 ? "Tues" : number == 3 ? "Wed"
				: number == 4 ? "Thurs" : number == 5 ? "Fri"
						: number == 6 ? "Sat" : number == 7 ? "Sun" : "";
	}

	/**
	 * Takes a 1-based month, which is why callers add 1 to Calendar.MONTH. Numbers outside 1 to 12
	 * give an empty string.
	 */
	private static String monthNumber2En(int number) {
		return number == 1 ? "Jan" : number == 2 ? "Feb" : number == 3 ? "Mar"
				: number == 4 ? "Apr" : number == 5 ? "May"
						: number == 6 ? "Jun" : number == 7 ? "Jul"
								: number == 8 ? "Aug" : number == 9 ? "Sep"
										: number == 10 ? "Oct"
												: number == 11 ? "Nov" : number == 12 ? "Dec"
														: "";
	}

	/**
	 * Days 11 to 13 take th even though they end in 1, 2 or 3. Otherwise the last digit decides: 1
	 * gives st, 22 gives nd, 12 gives th.
	 */
	private static String ordinalSuffix(int day) {
		if (day % 100 >= 11 && day % 100 <= 13) {
			return "th";
		}
		return day % 10 == 1 ? "st" : day % 10 == 2 ? "nd" : day % 10 == 3 ? "rd" : "th";
	}

	/**
	 * Uses the same Monday-is-1 numbering as weekNumber2En, so 7 yields the Sunday character.
	 */
	public static String number2chinese(int number) {
		return number == 1 ? "一" : number == 2 ? "二" : number == 3 ? "三"
				: number == 4 ? "四" : number == 5 ? "五" : number == 6 ? "六"
						: number == 7 ? "日" : "";
	}

	/**
	 * Locale.US keeps the output in ASCII digits whatever the device language is. Null gives an
	 * empty string.
	 */
	public static String formatShortDate(Date date) {
		return date != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US)
				.format(date) : "";
	}

	public static String formatLongDate(Date date) {
		return date != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US).format(date) : "";
	}

	/**
	 * Null or blank input returns null instead of throwing. A non-blank string that does not match
	 * the pattern still throws ParseException. parseLongDate and parseDate follow the same rule.
	 */
	public static Date parseShortDate(String date) throws ParseException {
		if (date != null && date.trim().length() >= 1) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
		}
		return null;
	}

	public static Date parseLongDate(String date) throws ParseException {
		if (date != null && date.trim().length() >= 1) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.parse(date);
		}
		return null;
	}

	public static Date parseDate(String date, String format)
			throws ParseException {
		if (date != null && date.trim().length() >= 1) {
			return new SimpleDateFormat(format, Locale.US).parse(date);
		}
		return null;
	}

	/**
	 * Only year and month are kept from now. clear() wipes the time fields, so the result is
	 * midnight on day 1 in the default time zone.
	 */
	public static Date getFirstDateOfThisMonth() {
		Calendar cal = Calendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);

		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, 1);

		return cal.getTime();
	}

	public static Date getFirstDateOfNextMonth() {
		Calendar cal = Calendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);

		cal.clear();
		cal.set(Calendar.YEAR, year);
		// In December, month + 1 is 12. The lenient Calendar rolls that into January of the next
		// year.
		cal.set(Calendar.MONTH, month + 1);
		cal.set(Calendar.DATE, 1);

		return cal.getTime();
	}

	/**
	 * Adds num days, and a negative num subtracts. Calendar.add carries the change across month
	 * and year ends.
	 */
	public static Date datePlusOneDay(Date date, int num) {
		Calendar cld = Calendar.getInstance();
		cld.setTime(date);
		cld.add(Calendar.DATE, num);
		return cld.getTime();
	}

	/**
	 * Parses yyyy-MM-dd and moves one day forward. The Long and Minus variants use the other
	 * pattern, or pass -1 to the same helper.
	 */
	public static Date datePlusOneDayByShort(String date)
			throws ParseException {
		return datePlusOneDay(parseShortDate(date), 1);
	}

	public static Date datePlusOneDayByLong(String date) throws ParseException {
		return datePlusOneDay(parseLongDate(date), 1);
	}

	public static Date dateMinusOneDayByShort(String date)
			throws ParseException {
		return datePlusOneDay(parseShortDate(date), -1);
	}

	public static Date dateMinusOneDayByLong(String date) throws ParseException {
		return datePlusOneDay(parseLongDate(date), -1);
	}

	public static Date datePlusOneMinute(Date date, int minute) {
		Calendar cld = Calendar.getInstance();
		cld.setTime(date);
		cld.add(Calendar.MINUTE, minute);
		return cld.getTime();
	}

	/**
	 * When the target month is shorter, Calendar.add clamps the day. Jan 31 plus one month gives
	 * the last day of February.
	 */
	public static Date datePlusMonth(Date date, int count) {
		Calendar cld = Calendar.getInstance();
		cld.setTime(date);
		cld.add(Calendar.MONTH, count);
		return cld.getTime();
	}

	/**
	 * Returns epoch milliseconds as decimal text; null gives an empty string.
	 */
	public static String formatDateToMillisecond(Date date) {
		return (date == null) ? "" : String.valueOf(date.getTime());
	}

	/**
	 * 获取年龄
	 * 
	 * @param birthday
	 * @return
	 */
	public static int getAge(String birthday) {
		int age = 0;
		if (birthday != null && birthday.trim().length() != 0) {
			try {
				Date birth = parseShortDate(birthday);
				Calendar tmp = Calendar.getInstance();
				tmp.setTime(birth);
				int byear = tmp.get(Calendar.YEAR);
				// MONTH * 100 + day folds month and day into one comparable number. MONTH is
				// 0-based, so Mar 5 becomes 2 * 100 + 5 = 205, and any later day of the year
				// compares larger.
				int bday = tmp.get(Calendar.MONTH) * 100 + tmp.get(Calendar.DAY_OF_MONTH);

				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int day = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

				// Subtracts one year until the birthday's month and day are reached this year.
				// Unparseable or blank input leaves age at 0.
				age = (day >= bday) ? (year - byear) : (year - byear - 1);

			} catch (ParseException e) {
				AppLog.d(e.getMessage(), e);
			}
		}

		return age;
	}

	/**
	 * 获得第n周 星期m的日期
	 * 
	 * @param weeks
	 * @param weekTarget
	 * @return
	 */
	public static Date getDate(int weeks, int weekTarget) {

		// Sets the weekday inside the current week, then jumps whole weeks: 0 stays in this week,
		// 1 moves to next week, -1 to last week. Which days count as this week follows the
		// Calendar's first day of week.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, weekTarget);// 1表示周日，2表示周一；7表示周六
		cal.add(Calendar.DATE, weeks * 7);
		return cal.getTime();
	}

	/**
	 * 将日期转换成指定格式的字符串
	 * 
	 * @param date
	 *            日期，为null时返回空串
	 * @param format
	 *            格式
	 * @return
	 */
	public static String formatDate(Date date, String format) {
		return date != null ? new SimpleDateFormat(format, Locale.US)
				.format(date) : "";
	}

	public static String humanizeTime(String time) {
		try {
			Date date = parseLongDate(time);
			if (date == null) {
				return "";
			}
			// Counts elapsed whole minutes. A time in the future gives zero or less, which maps to
			// the just-now text.
			long tempTime = (new Date().getTime() - date.getTime()) / 1000 / 60;

			// The thresholds are in minutes. Under 60 shows minutes, under 1440 (one day) hours,
			// and under 43200 (30 days) days; anything longer shows 30-day months. For example,
			// 3000 minutes gives 3000 / 60 / 24 = 2 days.
			return tempTime <= 0 ? "刚刚" : tempTime < 60 ? tempTime + "分钟前"
					: tempTime < 1440 ? tempTime / 60 + "小时前" : tempTime < 43200 ? tempTime / 60 / 24
							+ "天前" : tempTime / 60 / 24 / 30 + "月前";
		} catch (ParseException e) {
			AppLog.d(e.getMessage(), e);
		}
		// Unparseable input is logged and yields an empty string, as blank input does.
		return "";
	}

	/**
	 * 得到当前时间
	 * 
	 * @return
	 */
	public static String getNow() { // 2015-03-25 19:59
		// Unlike the Locale.US formatters above, this and getNowOfDay use the default locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date()).toString();
	}

	public static String getNowOfDay() { // 2015-03-25
		return new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date()).toString();
	}

	/**
	 * 是否是同一天
	 * 
	 * @param day1
	 * @param day2
	 * @return
	 */
	public static boolean isSameDay(Date day1, Date day2) {
		// Formats both dates as yyyy-MM-dd in the default time zone, so the hour does not matter:
		// two times on the same calendar day compare equal.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(day1);
		String ds2 = sdf.format(day2);
		return ds1.equals(ds2);
	}

	/**
	 * Returns null when parsing fails instead of throwing. dateOfMinStr2Date does the same for
	 * yyyy-MM-dd HH:mm.
	 */
	public static Date dateOfDayStr2Date(String dateString) {
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			System.out.println(e.getMessage());
		}
		return date;
	}

	public static Date dateOfMinStr2Date(String dateString) {
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			System.out.println(e.getMessage());
		}
		return date;
	}

	public static String dateOfDayDate2Str(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	public static String dateOfMinDate2Str(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}

	/**
	 * 时间比较
	 * 
	 * @param DATE1
	 * @param DATE2
	 * @return 1:DATE1>DATE2, -1:DATE1<=DATE2, 0:解析失败
	 */
	public static int compareDateTime(String DATE1, String DATE2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int result = 0;
		try {
			Date begin = df.parse(DATE1);
			Date end = df.parse(DATE2);
			result = begin.after(end) ? 1 : -1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 计算当前日期是星期几（返回值1-7表示星期一到星期天）
	public static int dayForWeek(String pTime) { // 2015-01-01 例如传入参数的格式
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
			// 0 signals a parse failure, outside the normal 1 to 7 range.
			return 0;
		}
		int dayForWeek = 0;
		// Converts Calendar's Sunday-first 1 to 7 into a Monday-first number: Sunday (1) becomes
		// 7, Monday (2) becomes 1.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			dayForWeek = 7;
		} else {
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		return dayForWeek;
	}

	// 计算两个时间相隔的天数
	public static int TimeDiffOfDay(String pBeginTime, String pEndTime) { // 传入参数是String类型
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		int day = -1;
		try {
			// Rounding absorbs the 23- or 25-hour day of a daylight-saving change, so consecutive
			// dates still give 1.
			Long beginL = format.parse(pBeginTime).getTime();
			Long endL = format.parse(pEndTime).getTime();
			// Whole days, rounded to the nearest day. The -1 that means a parse failure looks the same
			// as a gap of minus one day.
			day = (int) Math.round((endL - beginL) / (double) (24 * 60 * 60 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}

	// 计算两个时间相差的时分
	public static int TimeDiffOfMin(String pBeginTime, String pEndTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Stays -1 if either string fails to parse.
		int mins = -1;
		try {
			Long beginL = format.parse(pBeginTime).getTime();
			Long endL = format.parse(pEndTime).getTime();
			// Splits the gap into days, leftover hours and leftover minutes, then recombines them
			// into total whole minutes. A gap of 1 day 2 h 5 min gives 1440 + 120 + 5 = 1565.
			Long day = (endL - beginL) / (24 * 60 * 60 * 1000);
			Long hour = (endL - beginL) % (24 * 60 * 60 * 1000)
					/ (60 * 60 * 1000);
			Long min = ((endL - beginL) % (24 * 60 * 60 * 1000))
					% (60 * 60 * 1000) / (60 * 1000);
			mins = (int) (day * 24 * 60 + hour * 60 + min);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mins;
	}

	public static String getStringTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The argument is in seconds since the epoch, hence the multiplication by 1000 before
		// building the Date.
		Date dt = new Date(time*1000);
		String sDateTime = sdf.format(dt);
		return sDateTime;
	}
}
