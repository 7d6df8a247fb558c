package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.j;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Play Games achievements client: it keeps the achievements unlocked. */
public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final Set<String> unlocked = new HashSet<String>();

    public void unlock(String achievementId) {
        synchronized (unlocked) {
            // Kept in memory only; nothing reaches Play Games.
            unlocked.add(achievementId);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return j.a(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
