package com.bellebex.aggregator.data.db

/**
 * 预置分类与类目图标映射。
 *
 * expenseCategories / incomeCategories——应用级默认分类列表。
 *
 * iconMap——分类名称到 Material Icons 名称的映射，供 UI 层动态加载图标。
 */
object PresetData {

  /** 支出分类，共 16 个 */
  val expenseCategories =
    listOf(
      "餐饮",
      "购物",
      "交通",
      "娱乐",
      "医疗",
      "教育",
      "房租水电",
      "通讯",
      "服饰",
      "宠物",
      "运动",
      "礼物",
      "生活缴费",
      "兴盛优选",
      "待分类",
      "其他",
    )

  /** 收入分类，共 6 个 */
  val incomeCategories = listOf("工资", "理财收益", "红包", "报销", "退款", "其他")

  /** 分类名称 ↔ Material Icons 名称英文映射，用于分类列表项的图标渲染 */
  val iconMap =
    mapOf(
      "餐饮" to "restaurant",
      "购物" to "shopping_bag",
      "交通" to "directions_bus",
      "娱乐" to "movie",
      "医疗" to "local_hospital",
      "教育" to "school",
      "房租水电" to "home",
      "通讯" to "phone",
      "服饰" to "checkroom",
      "宠物" to "pets",
      "运动" to "sports",
      "礼物" to "card_giftcard",
      "生活缴费" to "receipt",
      "兴盛优选" to "shopping_cart",
      "待分类" to "help_outline",
      "其他" to "category",
      "工资" to "work",
      "理财收益" to "trending_up",
      "红包" to "redeem",
      "报销" to "receipt_long",
      "退款" to "undo",
    )
}
