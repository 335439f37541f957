/*
 * Checks NotificationMessageFactory.createFor, which picks a text by the payload's type and fills
 * in the opponent name where that text has one. A type outside the known set, such as
 * "lives_fill", gives an empty string, and so does a null payload. getAppName returns the title
 * the pushes use.
 */
package com.drabenex.trivia.preguntados2.android.fcm.message;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drabenex.trivia.preguntados2.android.fcm.payload.NotificationPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessageFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationMessageFactory factory = new NotificationMessageFactory();

    private String textFor(String type) {
        // The game id 1 and opponent id 2 appear in none of the asserted texts; only the type and
        // the name matter here.
        return factory.createFor(context, new NotificationPayload(type, 1, 2, "Ann"));
    }

    @Test
    public void eachTypeGetsItsOwnText() {
        assertEquals("Ann played. It is your turn!", textFor("USER_PLAYED_02"));
        assertEquals("Your game with Ann is about to expire.", textFor("GAME_NEARLY_TO_EXPIRE"));
        assertEquals("Ann invited you to a team duel.", textFor("FRIENDLY_TEAM_DUEL_INVITATION"));
        assertEquals("Something new is waiting for you. Come and play!", textFor("DUEL_STARTED"));
        assertEquals("You have a new life. Come and play!", textFor("LIVES_FILL_"));
        assertEquals("Quiz", NotificationMessageFactory.getAppName(context));
    }

    @Test
    public void unknownTypeOrNoPayloadGivesEmptyText() {
        assertEquals("", textFor("lives_fill"));
        assertEquals("", factory.createFor(context, null));
    }
}
