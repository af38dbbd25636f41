package net.glxn.qrgen.core.scheme;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for QRGen's vCard scheme: a contact card whose toString() is its vCard 3.0 text, one
 * line for the name and one for each field that was set, each value as it is given (so the text's
 * size is what the values add up to); parse reads that text back.
 * An empty card, new VCard("QR"), is "BEGIN:VCARD\nVERSION:3.0\nN:QR\nEND:VCARD".
 */
public class VCard {

    private static final String BEGIN = "BEGIN:VCARD";
    private static final String VERSION = "VERSION:3.0";
    private static final String END = "END:VCARD";
    private static final List<String> FIELDS = Arrays.asList("N", "TITLE", "ADR", "URL", "TEL", "EMAIL", "NOTE");

    private String name;
    private String title;
    private String address;
    private String website;
    private String phoneNumber;
    private String email;
    private String note;

    public VCard(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(BEGIN).append('\n').append(VERSION);
        appendLine(text, "N", name);
        appendLine(text, "TITLE", title);
        appendLine(text, "ADR", address);
        appendLine(text, "URL", website);
        appendLine(text, "TEL", phoneNumber);
        appendLine(text, "EMAIL", email);
        appendLine(text, "NOTE", note);
        return text.append('\n').append(END).toString();
    }

    /**
     * Reads a card from the text toString() gives. A line that starts no field of the card
     * continues the value before it (a value with line breaks); lines before the first field are skipped.
     */
    public static VCard parse(String text) {
        VCard card = new VCard(null);
        String field = null;
        StringBuilder value = new StringBuilder();
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            String name = colon < 0 ? "" : line.substring(0, colon);
            if (FIELDS.contains(name) || line.equals(END)) {
                card.set(field, value.toString());
                field = name;
                value.setLength(0);
                value.append(line.substring(colon + 1));
            } else if (field != null) {
                value.append('\n').append(line);
            }
        }
        return card;
    }

    private void set(String field, String value) {
        if (field == null) {
            return;
        }
        switch (field) {
            case "N":
                name = value;
                break;
            case "TITLE":
                title = value;
                break;
            case "ADR":
                address = value;
                break;
            case "URL":
                website = value;
                break;
            case "TEL":
                phoneNumber = value;
                break;
            case "EMAIL":
                email = value;
                break;
            case "NOTE":
                note = value;
                break;
            default:
                break;
        }
    }

    /** Adds a field line when the value is set, the value as it is given. */
    private static void appendLine(StringBuilder text, String field, String value) {
        if (value != null) {
            text.append('\n').append(field).append(':').append(value);
        }
    }
}
