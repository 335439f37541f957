/*
 * Turns a notification payload into its display text by looking up a formatter keyed by the
 * payload's type. Each formatter loads a string resource by name at call time. Some formatters
 * feed the opponent name into that text with String.format; the rest return the text unchanged,
 * and many of those share the REENGAGEMENT_MESSAGE resource. A null payload or an unmapped type
 * gives an empty string. getAppName reuses the same name-based lookup for the app's name.
 */
package com.drabenex.trivia.preguntados2.android.fcm.message;

import android.content.Context;

import com.drabenex.trivia.preguntados2.android.fcm.payload.NotificationPayload;

import java.util.HashMap;
import java.util.Map;

public class NotificationMessageFactory {

    /**
     * Filled only in the constructor and never changed afterwards. Keys are matched exactly, case
     * included, against the payload's type.
     */
    private Map<String, NotificationMessageFormatter> formatters;

    public NotificationMessageFactory() {
        formatters = new HashMap<>();
        // Formatters of this shape use the resource text as a format pattern with the opponent
        // name as its one argument. For example, a pattern "%s played" and opponent name X give "X
        // played". A pattern with no specifier drops the name, and a null name prints as "null".
        formatters.put("USER_PLAYED_02", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "USER_PLAYED_02");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        formatters.put("GAME_EXPIRED", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "GAME_EXPIRED");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        formatters.put("YOU_LOST", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "YOU_LOST");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        formatters.put("YOU_WIN", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "YOU_WIN");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        formatters.put("USER_REJECT", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "USER_REJECT");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        formatters.put("USER_RESIGN", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "USER_RESIGN");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        // Here the key and the resource name differ: type GAME_NEARLY_TO_EXPIRE reads the resource
        // notification_game_to_expire.
        formatters.put("GAME_NEARLY_TO_EXPIRE", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "notification_game_to_expire");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        formatters.put("NEW_GAME", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "NEW_GAME");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        // This entry and every other REENGAGEMENT_MESSAGE entry ignore the payload entirely. Many
        // unrelated types therefore show identical text.
        formatters.put("DUEL_ENDED_LOST", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("DUEL_ENDED_WON", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("DUEL_GROUP_ENDED_LOST", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("DUEL_GROUP_ENDED_WON", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("DUEL_GROUP_STARTED", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("DUEL_STARTED", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        // The three LIVES_FILL keys differ only by suffix, and each reads the resource of the same
        // name. No formatting is applied, so the stored text is returned character for character.
        formatters.put("LIVES_FILL", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "LIVES_FILL");
            }
        });
        formatters.put("LIVES_FILL_", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "LIVES_FILL_");
            }
        });
        formatters.put("LIVES_FILL__plural", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "LIVES_FILL__plural");
            }
        });
        // A separate key from GAME_NEARLY_TO_EXPIRE, with its own resource named after the key,
        // formatted with the opponent name.
        formatters.put("NEARLY_EXPIRED", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "NEARLY_EXPIRED");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        // Formatted with the opponent name like the game-event entries, although the key names no
        // game.
        formatters.put("NEW_APP", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "NEW_APP");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
        // NEW_MESSAGE, NUDGE, the two QUESTION_ keys, ROUND_PLAY and USER_INVITE all share the
        // REENGAGEMENT_MESSAGE text.
        formatters.put("NEW_MESSAGE", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("NUDGE", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("QUESTION_APPROVAL", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("QUESTION_DISAPPROVAL", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("ROUND_PLAY", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        formatters.put("USER_INVITE", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
            }
        });
        // The last entry; it reads the resource named after its key and inserts the opponent name.
        formatters.put("FRIENDLY_TEAM_DUEL_INVITATION", new NotificationMessageFormatter() {
            @Override
            public String format(Context context, NotificationPayload notificationPayload) {
                String message = getStringResourceByName(context, "FRIENDLY_TEAM_DUEL_INVITATION");
                return String.format(message, notificationPayload.getOpponentName());
            }
        });
    }

    /**
     * Resolves a string resource at run time by its name inside the app's own package.
     * getIdentifier returns 0 when no string has that name, and getString(0) then throws
     * Resources.NotFoundException. Every resource named in this class must therefore exist, or
     * formatting that type fails instead of returning text.
     */
    private static String getStringResourceByName(Context context, String resourceName) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(resourceName, "string", packageName);
        return context.getString(resId);
    }

    /**
     * A null payload skips the lookup, and a type with no entry makes get return null; both end in
     * "". For example, type YOU_WIN uses the YOU_WIN formatter, while "you_win" finds nothing and
     * returns "". Exceptions from the chosen formatter, such as a missing resource, reach the
     * caller.
     */
    public String createFor(Context context, NotificationPayload notificationPayload) {
        NotificationMessageFormatter formatter = null;
        if (notificationPayload != null) {
            formatter = formatters.get(notificationPayload.getType());
        }
        if (formatter == null) {
            return "";
        } else {
            return formatter.format(context, notificationPayload);
        }
    }

    /**
     * Static, so it needs no factory instance. It throws, like every other lookup here, if no
     * string named app_name exists.
     */
    public static String getAppName(Context context) {
        return getStringResourceByName(context, "app_name");
    }
}
