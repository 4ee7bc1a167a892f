package com.bellebex.aggregator.data.repository

import com.google.gson.reflect.TypeToken

// Gson 反序列化短信规则列表所用的类型
class SmsRuleListType internal constructor() : TypeToken<List<SmsRuleJson>>()
