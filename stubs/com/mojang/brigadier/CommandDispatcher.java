// Stand-in for Brigadier's CommandDispatcher: parses the typed input down the registered tree (a
// matching literal is taken before an argument, a node whose requirement fails is hidden), runs the
// reached node's command, and gathers completion suggestions for the last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = parse(new StringReader(input), context);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(context);
    }

    @SuppressWarnings("unchecked")
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = parse(new StringReader(input.substring(0, Math.max(start - 1, 0))), context);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                // Literal matching is case-sensitive here, while Brigadier compares lower-cased
                // text.
                if (literal.getLiteral().startsWith(builder.getRemaining())) builder.suggest(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                ((SuggestionProvider<S>) argument.getSuggestionsProvider()).getSuggestions(context, builder);
            }
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root) {
                expectSeparator(reader);
                reader.skip();
            }
            node = parseChild(node, reader, context);
        }
        return node;
    }

    private ArgumentBuilder<S, ?> parseChild(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context)
            throws CommandSyntaxException {
        String word = reader.getRemaining().split(" ", -1)[0];
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(context.getSource())) {
                reader.setCursor(reader.getCursor() + word.length());
                return child;
            }
        }
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.getRequirement().test(context.getSource())) continue;
            try {
                Object value = argument.getType().parse(reader);
                expectSeparator(reader);
                context.putArgument(argument.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                reader.setCursor(start);
                error = e;
            }
        }
        throw error != null ? error
            : new CommandSyntaxException(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
    }

    private static void expectSeparator(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() != ' ') {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
        }
    }
}
