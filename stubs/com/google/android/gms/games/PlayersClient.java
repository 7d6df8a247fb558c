package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.j;

/** Stand-in for the Play Games players client: the player is the local test account. */
public class PlayersClient {
    /** Current player. */
    public Task<Player> a() {
        return j.a(new Player("local-test-account", "Local player"));
    }
}
