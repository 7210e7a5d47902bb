// Stand-in for Brigadier's CommandSyntaxException: a parse failure with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Takes a bare message, unlike Brigadier's, which is built from an exception type and a
     * Message.
     */
    public CommandSyntaxException(String message) { super(message); }
}
