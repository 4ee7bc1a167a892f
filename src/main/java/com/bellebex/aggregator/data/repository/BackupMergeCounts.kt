package com.bellebex.aggregator.data.repository

/**
 * 把备份数据合并进来后的统计结果。
 *
 * @property billsImported 新增的账单条数
 * @property billsSkipped 跳过的账单条数
 * @property categoriesImported 新增的分类条数
 * @property budgetsImported 新增的预算条数
 * @property autoRulesImported 新增的自动规则条数
 * @property smsRulesImported 新增的短信规则条数
 * @property activitiesImported 新增的活动条数
 */
data class BackupMergeCounts(
    val billsImported: Int,
    val billsSkipped: Int,
    val categoriesImported: Int,
    val budgetsImported: Int,
    val autoRulesImported: Int,
    val smsRulesImported: Int,
    val activitiesImported: Int
)
