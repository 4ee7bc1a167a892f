package com.bellebex.aggregator.util

import java.util.Calendar

/**
 * 日期工具，均按设备本地时区计算。
 */
object DateUtils {

    /** 当前的 (年, 月)，月份从 1 开始。 */
    fun getCurrentYearMonth(): Pair<Int, Int> {
        val cal = Calendar.getInstance()
        return cal.get(Calendar.YEAR) to cal.get(Calendar.MONTH) + 1
    }

    /**
     * 某月第一毫秒与最后一毫秒，两端都包含，可直接用于 BETWEEN 查询。
     * 例如 2024 年 2 月 → (2024-02-01 00:00:00.000, 2024-02-29 23:59:59.999)。
     */
    fun getMonthRange(year: Int, month: Int): Pair<Long, Long> {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(year, month - 1, 1)
        val start = cal.timeInMillis
        cal.add(Calendar.MONTH, 1)
        return start to cal.timeInMillis - 1
    }

    /** 当天 00:00:00.000。 */
    fun startOfDay(ms: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = ms
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /** 当天 23:59:59.999。 */
    fun endOfDay(ms: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = startOfDay(ms)
        cal.add(Calendar.DAY_OF_MONTH, 1)
        return cal.timeInMillis - 1
    }
}
