/*
 * Checks how NotificationPayloadParser reads ampersand-separated data.KEY=value pairs. TYPE, GID,
 * U and OPP become the type, game id, opponent id and opponent name, and the name is URL-decoded.
 * A string without TYPE gives null. A non-numeric GID gives 0, and a missing OPP gives an empty
 * name.
 */
package com.drabenex.trivia.preguntados2.android.fcm.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class NotificationPayloadParserTest {

    private final NotificationPayloadParser parser = new NotificationPayloadParser();

    @Test
    public void readsEveryFieldAndDecodesTheName() {
        NotificationPayload payload = parser.parseNotification("data.TYPE=YOU_LOST&data.GID=12&data.U=7&data.OPP=Ann+L%C3%A9e");

        assertEquals("YOU_LOST", payload.getType());
        assertEquals(12, payload.getGameId());
        assertEquals(7, payload.getOpponentId());
        assertEquals("Ann Lée", payload.getOpponentName());
    }

    @Test
    public void gameIdAndNameAreOptional() {
        NotificationPayload payload = parser.parseNotification("data.TYPE=NUDGE&data.GID=abc&data.U=7");

        assertEquals(0, payload.getGameId());
        assertEquals("", payload.getOpponentName());
    }

    @Test
    public void noTypeGivesNoPayload() {
        assertNull(parser.parseNotification("data.GID=12&data.U=7"));
    }

    @Test
    public void opponentIdIsRequiredAndEveryFieldNeedsAValue() {
        // U has no default, so leaving it out throws NumberFormatException, and a key with an
        // empty value throws ArrayIndexOutOfBoundsException.
        assertThrows(NumberFormatException.class, () -> parser.parseNotification("data.TYPE=NUDGE"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> parser.parseNotification("data.TYPE=NUDGE&data.U="));
    }
}
