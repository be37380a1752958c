/*
 * Value object for one chat message. Two messages with the same ten field values compare equal and
 * hash the same, and nothing can change a field after construction. That lets list contents be
 * compared entry by entry.
 */
package com.ixtarel.clubfour.classes;

import java.util.Objects;

/**
 * One message of a conversation. Equal field values make equal messages, so a reloaded list that
 * did not change compares equal.
 */
public class FCMessage {

    private int id;
    private int userFrom;
    private int userTo;
    private String message;
    private boolean isSent;
    private String dateSent;
    private String dateRead;
    private int auto;
    private int deleteFrom;
    private int deleteTo;

    /**
     * Builds a local message with only text and direction. The ids, the auto and delete values are
     * set to 0 and both dates to "". So new FCMessage(true, "hi") equals any other new
     * FCMessage(true, "hi").
     */
    public FCMessage(boolean isSent, String message) {
        this(0, 0, 0, message, isSent, "", "", 0, 0, 0);
    }

    public FCMessage(int id, int userFrom, int userTo, String message, boolean isSent, String dateSent,
                     String dateRead, int auto, int deleteFrom, int deleteTo) {
        this.id = id;
        this.userFrom = userFrom;
        this.userTo = userTo;
        this.message = message;
        this.isSent = isSent;
        this.dateSent = dateSent;
        this.dateRead = dateRead;
        this.auto = auto;
        this.deleteFrom = deleteFrom;
        this.deleteTo = deleteTo;
    }

    public boolean isSent() { return isSent; }

    public String getMessage() { return message; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses, so a subclass instance with the same fields compares
        // equal.
        if (!(o instanceof FCMessage)) return false;
        FCMessage m = (FCMessage) o;
        // The ints and the boolean are compared with ==. The three Strings go through
        // Objects.equals, so null equals null and does not throw.
        return id == m.id && userFrom == m.userFrom && userTo == m.userTo && isSent == m.isSent
                && auto == m.auto && deleteFrom == m.deleteFrom && deleteTo == m.deleteTo
                && Objects.equals(message, m.message) && Objects.equals(dateSent, m.dateSent)
                && Objects.equals(dateRead, m.dateRead);
    }

    /**
     * Uses exactly the fields that equals compares, so equal messages hash the same as HashMap and
     * HashSet require.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, userFrom, userTo, message, isSent, dateSent, dateRead, auto, deleteFrom, deleteTo);
    }
}
