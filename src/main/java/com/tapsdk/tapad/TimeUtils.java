/*
 * Time helpers built on a shared clock that hands out distinct millisecond timestamps. getTimeInfo
 * takes one such timestamp and splits it into hour of day and day of week in the default time
 * zone.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public final class TimeUtils {

	public static final class MonotonicClock {
		/**
		 * Holds at most 10 recently returned timestamps in insertion order, oldest first.
		 */
		public final ArrayList usedTimestamps = new ArrayList<Long>(10);

		public final synchronized long nextUniqueMillis() {
			long ts = System.currentTimeMillis();

			// 时间回退处理：回退后只保留当前时刻
			if (this.usedTimestamps.size() > 2 && ts < (Long) Collections.min(this.usedTimestamps)) {
				this.usedTimestamps.clear();
				this.usedTimestamps.add(ts);
				return ts;
			}

			// 毫秒精度内碰撞：递增使之唯一
			while (this.usedTimestamps.contains(ts)) {
				++ts;
			}

			// 容量控制
			while (this.usedTimestamps.size() >= 10) {
				this.usedTimestamps.remove(0);
			}

			this.usedTimestamps.add(ts);
			return ts;
		}
	}

	public static final MonotonicClock clock = new MonotonicClock();

	public static synchronized long getUniqueTimeMillis() {
		return clock.nextUniqueMillis();
	}

	public static synchronized TimeInfo getTimeInfo() {
		long timestamp = getUniqueTimeMillis();

		if (timestamp < 0) {
			throw new IllegalArgumentException("timestampInMillis must be greater than or equal to zero");
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		// Calendar counts Sunday as 1, so this gives 0 for Sunday through 6 for Saturday.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return new TimeInfo(timestamp, hourOfDay, dayOfWeek);
	}

	public static int currentTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public static final class TimeInfo {
		public final long timestamp;
		public final int hourOfDay;
		public final int dayOfWeek;

		public TimeInfo(long timestamp, int hourOfDay, int dayOfWeek) {
			this.timestamp = timestamp;
			this.hourOfDay = hourOfDay;
			this.dayOfWeek = dayOfWeek;
		}
	}
}
