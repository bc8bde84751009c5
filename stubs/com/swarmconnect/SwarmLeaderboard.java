/*
 * Stand-in for the Swarm leaderboard service (not available here): keeps the best score sent to
 * each leaderboard in memory and logs what it is asked to show or submit. See README.md.
 */
package com.swarmconnect;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SwarmLeaderboard
{
    private static final Map<Integer, Float> best = new HashMap<Integer, Float>();

    public static void showLeaderboard(int leaderboardId)
    {
        Log.i(Swarm.TAG, "showLeaderboard " + leaderboardId + " best " + best.get(leaderboardId));
    }

    public static void submitScore(int leaderboardId, float score)
    {
        Float old = best.get(leaderboardId);
        if (old == null || score > old) best.put(leaderboardId, score);
        Log.i(Swarm.TAG, "submitScore " + leaderboardId + ": " + score + " best " + best.get(leaderboardId));
    }
}
