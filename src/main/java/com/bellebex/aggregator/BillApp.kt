package com.bellebex.aggregator

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/**
 * Application 入口。@HiltAndroidApp 注解是 Hilt 的两个必备注解之一。
 * 它的作用是：为整个应用创建一个根组件，
 * 所有通过 @HiltViewModel 或 @AndroidEntryPoint 注入的对象都依赖于此组件。
 *
 * 每次进程首次启动时，此 Application 被最先创建。
 */
@HiltAndroidApp(Application::class)
class BillApp : Hilt_BillApp()
