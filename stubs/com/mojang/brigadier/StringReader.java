// Stand-in for Brigadier's StringReader: a cursor over the typed command.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
            || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    /** A quoted string (with \" and \\ escapes) or an unquoted one. */
    public String readString() throws CommandSyntaxException {
        // Only a double quote opens a quoted string in this stub; Brigadier also accepts single
        // quotes.
        if (!canRead() || peek() != '"') return readUnquotedString();
        skip();
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '"') return result.toString();
            // Any escaped character is kept as it is here; Brigadier accepts only an escaped quote
            // or backslash and throws on others.
            if (c == '\\' && canRead()) c = string.charAt(cursor++);
            result.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw new CommandSyntaxException("Expected integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + number + "'");
        }
    }
}
