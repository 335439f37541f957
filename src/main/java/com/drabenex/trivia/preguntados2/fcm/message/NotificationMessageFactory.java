/*
 * Maps a notification type string to the localized text shown in the notification body. The
 * constructor fills a map from type to formatter. Most match-result and game types load a string
 * resource named after the type and insert the opponent name with String.format. Duel, message,
 * nudge, question, round and invite types return the REENGAGEMENT_MESSAGE resource unchanged, and
 * so does any unknown or null type. createFor selects the formatter, and getAppName reads app_name
 * through the same by-name lookup. Resources are resolved by name at call time, so every name used
 * must exist among the app's string resources.
 */
package com.drabenex.trivia.preguntados2.fcm.message;

import android.content.Context;

import com.drabenex.trivia.preguntados2.android.fcm.payload.NotificationPayload;

import java.util.HashMap;
import java.util.Map;

public class NotificationMessageFactory {

  /**
   * Keys must equal the payload type exactly, case included, and a put with an existing key would
   * replace the earlier formatter.
   */
  public NotificationMessageFactory(){
    formatters.put("USER_PLAYED_02", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        // The resource's %s placeholder receives the opponent name; a null name prints as "null",
        // and a second placeholder with no matching argument makes String.format throw.
        return String.format(getStringResourceByName(context, "USER_PLAYED_02"),
            notificationPayload.getOpponentName());
      }
    });

    formatters.put("GAME_EXPIRED", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        return String.format(getStringResourceByName(context, "GAME_EXPIRED"),
            notificationPayload.getOpponentName());
      }
    });

    formatters.put("YOU_LOST", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        return String.format(getStringResourceByName(context, "YOU_LOST"),
            notificationPayload.getOpponentName());
      }
    });

    formatters.put("YOU_WIN", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        return String.format(getStringResourceByName(context, "YOU_WIN"),
            notificationPayload.getOpponentName());
      }
    });

    formatters.put("USER_REJECT", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        return String.format(getStringResourceByName(context, "USER_REJECT"),
            notificationPayload.getOpponentName());
      }
    });

    formatters.put("USER_RESIGN", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        return String.format(getStringResourceByName(context, "USER_RESIGN"),
            notificationPayload.getOpponentName());
      }
    });

    formatters.put("GAME_NEARLY_TO_EXPIRE", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        // Unlike its neighbours, this key reads a resource whose name differs from the type.
        return String.format(getStringResourceByName(context, "notification_game_to_expire"),
            notificationPayload.getOpponentName());
      }
    });

    formatters.put("NEW_GAME", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        return String.format(getStringResourceByName(context, "NEW_GAME"),
            notificationPayload.getOpponentName());
      }
    });

    // These formatters ignore the payload, so every duel, message, question and invite type yields
    // the same text.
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
    // LIVES_FILL, LIVES_FILL_ and LIVES_FILL__plural are three distinct keys, each returning the
    // resource of the same name with no formatting.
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

    formatters.put("NEARLY_EXPIRED", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        return String.format(getStringResourceByName(context, "NEARLY_EXPIRED"),
            notificationPayload.getOpponentName());
      }
    });

    formatters.put("NEW_APP", new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        return String.format(getStringResourceByName(context, "NEW_APP"),
            notificationPayload.getOpponentName());
      }
    });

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

    // Handles unknown types and a null payload; it never reads the payload, so a null one cannot
    // reach a getter.
    defaultFormatter = new NotificationMessageFormatter() {
      @Override
      public String format(Context context, NotificationPayload notificationPayload) {
        return getStringResourceByName(context, "REENGAGEMENT_MESSAGE");
      }
    };
  }

  private static String getStringResourceByName(Context context, String resourceName) {
    String packageName = context.getPackageName();
    // getIdentifier returns 0 when no string resource has this name, and getString(0) then throws
    // Resources.NotFoundException.
    int resId = context.getResources().getIdentifier(resourceName, "string", packageName);
    return context.getString(resId);
  }

  /**
   * Field initializers run before the constructor body, so the map exists by the time the
   * constructor fills it, even though it is declared below.
   */
  private Map<String, NotificationMessageFormatter> formatters =
      new HashMap<String, NotificationMessageFormatter>();

  /**
   * Assigned exactly once, at the end of the constructor.
   */
  private final NotificationMessageFormatter defaultFormatter;

  public String createFor(Context context, NotificationPayload notificationPayload) {
    NotificationMessageFormatter formatter = null;

    if (notificationPayload != null) {
      // HashMap.get returns null for a type with no entry, and also for a null type because no
      // null key is ever stored.
      formatter = formatters.get(notificationPayload.getType());
    }

    if (formatter == null) {
      formatter = defaultFormatter;
    }

    // For example, type "YOU_WIN" uses its own formatter, while a type missing from the map gets
    // the REENGAGEMENT_MESSAGE text from the default.
    return formatter.format(context, notificationPayload);
  }

  /**
   * Static, so callers read the app name without building the factory's map.
   */
  public static String getAppName(Context context) {
    return getStringResourceByName(context, "app_name");
  }
}
