/*
 * Immutable value holding one push notification's type, game id, opponent id and opponent name,
 * built by NotificationPayloadParser and read through its getters.
 */
package com.drabenex.trivia.preguntados2.android.fcm.payload;

public class NotificationPayload {

    private final String type;
    /**
     * Zero when the notification carried no parseable game id.
     */
    private final long gameId;
    private final long opponentId;
    private final String opponentName;

    public NotificationPayload(String type, long gameId, long opponentId, String opponentName) {
        this.type = type;
        this.gameId = gameId;
        this.opponentId = opponentId;
        this.opponentName = opponentName;
    }

    public String getType() {
        return type;
    }

    public String getOpponentName(){return opponentName;}

    public long getGameId() {
        return gameId;
    }

    public long getOpponentId() {
        return opponentId;
    }
}
