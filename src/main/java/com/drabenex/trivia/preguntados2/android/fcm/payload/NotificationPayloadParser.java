/*
 * Turns a form-encoded string such as
 * "data.TYPE=NEW_GAME&data.GID=42&data.U=7&data.OPP=Player%201" into a NotificationPayload.
 * parseData splits it into a key/value map, then buildNotification reads the data.* keys and
 * converts them, returning null when no non-empty data.TYPE is present.
 */
package com.drabenex.trivia.preguntados2.android.fcm.payload;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a notification.
 */
public class NotificationPayloadParser {

    private static final String FIELD_VALUE_SEPARATOR_REGEX = "=";

    private static final String FIELD_REGEX = "&";

    private static final String GAME_ID = "data.GID";

    private static final String NOTIFICATION_TYPE = "data.TYPE";

    private static final String OPPONENT_ID = "data.U";

    private static final String OPPONENT_NAME = "data.OPP";

    public NotificationPayload parseNotification(String notification) {
        Map<String, String> dataMap = parseData(notification);
        return buildNotification(dataMap);
    }

    /**
     * Each "&"-separated field is split on "=", with the first piece as key and the second as
     * value, so "a=b=c" stores a→b and a repeated key keeps its last value.
     */
    private Map<String, String> parseData(String notification) {
        String data[] = notification.split(FIELD_REGEX);
        Map<String, String> dataMap = new HashMap<>();
        for (String fieldValue : data) {
            String[] fieldValueData = fieldValue.split(FIELD_VALUE_SEPARATOR_REGEX);
            dataMap.put(fieldValueData[0], fieldValueData[1]);
        }
        return dataMap;
    }

    private NotificationPayload buildNotification(Map<String, String> dataMap) {
        NotificationPayload payloadToReturn = null;
        String type = dataMap.get(NOTIFICATION_TYPE);
        if (type != null && !type.isEmpty()) {

            long gameId = 0;
            try {
                // A missing GID gives parseLong(null), which throws NumberFormatException just as
                // non-numeric text does, so gameId stays 0.
                gameId = Long.parseLong(dataMap.get(GAME_ID));
            } catch (NumberFormatException e) {
                // this can happen
            }
            // Here a missing or non-numeric data.U throws NumberFormatException out to the caller
            // of parseNotification.
            long opponentId = Long.parseLong(dataMap.get(OPPONENT_ID));
            String opponentName = "";

            if (dataMap.containsKey(OPPONENT_NAME)) {
                // The name arrives URL-encoded, and decode turns "%20" and "+" into spaces using
                // the platform default charset; without the key the name stays "".
                opponentName = URLDecoder.decode(dataMap.get(OPPONENT_NAME));
            }

            payloadToReturn = new NotificationPayload(type, gameId, opponentId, opponentName);
        }
        return payloadToReturn;
    }

}
