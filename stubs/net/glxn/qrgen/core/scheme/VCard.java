package net.glxn.qrgen.core.scheme;

/**
 * Stand-in for QRGen's vCard scheme: a contact card whose toString() is its vCard 3.0 text, one
 * line for the name and one for each field that was set; parse reads that text back.
 * An empty card, new VCard("QR"), is "BEGIN:VCARD\nVERSION:3.0\nN:QR\nEND:VCARD".
 */
public class VCard {

    private static final String BEGIN = "BEGIN:VCARD";
    private static final String VERSION = "VERSION:3.0";
    private static final String END = "END:VCARD";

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

    /** Reads a card from the text toString() gives; lines it does not know are skipped. */
    public static VCard parse(String text) {
        VCard card = new VCard(null);
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String value = unescape(line.substring(colon + 1));
            switch (line.substring(0, colon)) {
                case "N":
                    card.name = value;
                    break;
                case "TITLE":
                    card.title = value;
                    break;
                case "ADR":
                    card.address = value;
                    break;
                case "URL":
                    card.website = value;
                    break;
                case "TEL":
                    card.phoneNumber = value;
                    break;
                case "EMAIL":
                    card.email = value;
                    break;
                case "NOTE":
                    card.note = value;
                    break;
                default:
                    break;
            }
        }
        return card;
    }

    /** Adds a field line when the value is set; backslash, comma, semicolon and line breaks escaped. */
    private static void appendLine(StringBuilder text, String field, String value) {
        if (value == null) {
            return;
        }
        text.append('\n').append(field).append(':');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\n') {
                text.append("\\n");
            } else if (c != '\r') {
                if (c == '\\' || c == ',' || c == ';') {
                    text.append('\\');
                }
                text.append(c);
            }
        }
    }

    private static String unescape(String value) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                text.append(c == 'n' || c == 'N' ? '\n' : c);
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }
}
