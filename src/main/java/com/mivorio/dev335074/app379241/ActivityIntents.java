/*
 * Titles and intents of the screens listed in R.array.activity_000_classes.
 */
package com.mivorio.dev335074.app379241;

import android.content.Context;
import android.content.Intent;

public final class ActivityIntents {
    private ActivityIntents() {
    }

    /** The title of the screen at index in R.array.activity_000_classes, or "" when there is none. */
    public static String getActivityTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        return index >= 0 && index < titles.length ? titles[index] : "";
    }

    /** Opens the screen, or brings back the instance already in the task, closing those above it. */
    public static Intent createIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
