package com.bellebex.aggregator

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import dagger.hilt.android.AndroidEntryPoint

/**
 * 应用唯一的 Activity。@AndroidEntryPoint 使其可接受 Hilt 依赖注入。
 * 页面内容由 BillNavHost 统一承载。
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // super.onCreate runs first so Hilt injection finishes before enableEdgeToEdge and setContent
    // build the UI.
    super.onCreate(savedInstanceState)
    // 启用边到边显示，让内容可延伸到状态栏和导航栏区域
    enableEdgeToEdge()
    setContent {
      // 设置 Compose UI 根节点，BillNavHost 是导航宿主
      ThemedAppContent()
    }
  }
}
