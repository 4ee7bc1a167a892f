/*
 * Saves an activity with a fresh update time, but only when it passes the checks below.
 */
package com.bellebex.aggregator.ui

import com.bellebex.aggregator.data.db.entity.ActivityEntity

suspend fun upsertActivityTask(activity: ActivityEntity, model: MainViewModel) {
            // Equal start and end dates pass; invalid input is dropped without any report.
            if (activity.name.isNotBlank() && activity.type.isNotBlank() && activity.endDate >= activity.startDate) {
                model.repo.upsertActivity(activity.copy(updatedAt = System.currentTimeMillis()))
            }
}
