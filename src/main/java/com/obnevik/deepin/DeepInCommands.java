/*
 * Builds the /preset command tree. Bare /preset, /preset list and /preset all print a summary line
 * for each preset. /preset <name> shows one preset in detail, and its subcommands toggle it, set a
 * number or tier, add or remove block, tool and sustainer ids, or reset it. Each changing branch
 * passes the config path to PresetManager and hands the returned PresetResult to finish. Tab
 * completion draws on PresetCatalog names, PresetManager numeric keys, the chosen preset's tier
 * keys, and, for removal, the ids the preset already holds.
 */
package com.obnevik.deepin;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/** Preset management commands under /preset. */
public final class DeepInCommands {

    private DeepInCommands() {}

    /**
     * Puts a newline only between presets, never after the last, so two presets give something
     * like "a: on (3 tools, 2 blocks, tier x)\nb: off (1 tools, 0 blocks)". The sustainer and tier
     * parts appear only when non-empty. It returns 1 even when there are no presets, in which case
     * the message is empty.
     */
    private static final com.mojang.brigadier.Command<class_2168> LIST_COMMAND = ctx -> {
        StringBuilder sb = new StringBuilder();
        for (PresetManager.PresetStatus status : PresetManager.list()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(status.name()).append(": ")
                .append(status.enabled() ? "on" : "off").append(" (")
                .append(status.tools().size()).append(" tools, ")
                .append(status.blocks().size()).append(" blocks");
            if (!status.sustainers().isEmpty()) sb.append(", ").append(status.sustainers().size()).append(" sustainers");
            if (!status.tier().isEmpty()) sb.append(", tier ").append(status.tier());
            sb.append(')');
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
        return 1;
    };

    /**
     * The permission check sits on the root, so every child branch inherits it. The "all" literal
     * sits beside the name argument, and Brigadier prefers a matching literal, so "all
     * on/off/reset" passes the plain string "all" to PresetManager. The "set" value is limited to
     * integers of 0 or more by integer(0).
     */
    public static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> presetCommand(Path configPath) {
        return class_2170.method_9247("preset")
            .requires(PermissionsBridge::presetAllowed)
            .executes(LIST_COMMAND)
            .then(class_2170.method_9247("list").executes(LIST_COMMAND))
            .then(class_2170.method_9247("all")
                .executes(LIST_COMMAND)
                .then(class_2170.method_9247("on")
                    .executes(ctx -> finish(ctx, configPath, PresetManager.toggle(configPath, "all", true))))
                .then(class_2170.method_9247("off")
                    .executes(ctx -> finish(ctx, configPath, PresetManager.toggle(configPath, "all", false))))
                .then(class_2170.method_9247("reset")
                    .executes(ctx -> finish(ctx, configPath, PresetManager.reset(configPath, "all")))))
            .then(class_2170.method_9244("name", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    for (String name : PresetCatalog.names()) builder.suggest(name);
                    return builder.buildFuture();
                })
                .executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "name");
                    PresetManager.PresetStatus status = PresetManager.status(name);
                    // PresetManager.status returns null for a name it does not know. Returning 0
                    // marks the command as failed.
                    if (status == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("Unknown preset: " + name));
                        return 0;
                    }
                    ctx.getSource().method_9226(() -> class_2561.method_43470(describe(status)), false);
                    return 1;
                })
                .then(class_2170.method_9247("on")
                    .executes(ctx -> finish(ctx, configPath, PresetManager.toggle(configPath, nameArg(ctx), true))))
                .then(class_2170.method_9247("off")
                    .executes(ctx -> finish(ctx, configPath, PresetManager.toggle(configPath, nameArg(ctx), false))))
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("key", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (String key : PresetManager.numericKeys()) builder.suggest(key);
                            return builder.buildFuture();
                        })
                        .then(class_2170.method_9244("value", IntegerArgumentType.integer(0))
                            .executes(ctx -> finish(ctx, configPath, PresetManager.setNumber(configPath, nameArg(ctx),
                                StringArgumentType.getString(ctx, "key"), IntegerArgumentType.getInteger(ctx, "value")))))))
                .then(class_2170.method_9247("tier")
                    .then(class_2170.method_9244("tier", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // The suggestion provider reads the name the player has already typed.
                            // An unknown name yields no tier suggestions rather than an error.
                            PresetCatalog.Preset preset = PresetCatalog.byName(nameArg(ctx));
                            if (preset != null) {
                                for (String t : preset.tierAmplifiersSafe().keySet()) builder.suggest(t);
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> finish(ctx, configPath, PresetManager.setTier(configPath, nameArg(ctx),
                            StringArgumentType.getString(ctx, "tier"))))))
                .then(class_2170.method_9247("add")
                    .then(idArg("block", configPath, false))
                    .then(idArg("tool", configPath, false))
                    .then(idArg("sustainer", configPath, false)))
                .then(class_2170.method_9247("remove")
                    .then(idArg("block", configPath, true))
                    .then(idArg("tool", configPath, true))
                    .then(idArg("sustainer", configPath, true)))
                .then(class_2170.method_9247("reset")
                    .executes(ctx -> finish(ctx, configPath, PresetManager.reset(configPath, nameArg(ctx))))));
    }

    /**
     * Builds the "<kind> <id>" branch shared by add and remove. The kind string is passed through
     * to PresetManager.addRemoveId unchanged. The id uses StringArgumentType.string(), so an id
     * containing a colon must be quoted.
     */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> idArg(
        String kind, Path configPath, boolean remove) {
        com.mojang.brigadier.builder.RequiredArgumentBuilder<class_2168, String> argument =
            class_2170.method_9244("id", StringArgumentType.string());
        if (remove) {
            // Only the remove form suggests ids, drawn from the preset's current list. A kind
            // other than "block" or "sustainer" falls back to the tool list.
            argument.suggests((ctx, builder) -> {
                PresetManager.PresetStatus status = PresetManager.status(nameArg(ctx));
                if (status != null) {
                    List<String> ids;
                    if (kind.equals("block")) ids = status.blocks();
                    else if (kind.equals("sustainer")) ids = status.sustainers();
                    else ids = status.tools();
                    for (String id : ids) builder.suggest(id);
                }
                return builder.buildFuture();
            });
        }
        return class_2170.method_9247(kind).then(argument.executes(ctx -> finish(ctx, configPath,
            PresetManager.addRemoveId(configPath, nameArg(ctx), kind, StringArgumentType.getString(ctx, "id"), remove))));
    }

    private static String nameArg(CommandContext<class_2168> ctx) {
        return StringArgumentType.getString(ctx, "name");
    }

    /**
     * A failed result is reported as an error and returns 0 without revalidating. On success,
     * online players are revalidated against the changed config before the message is sent. The
     * message goes out with a true flag, where the list and describe feedback pass false.
     */
    private static int finish(CommandContext<class_2168> ctx, Path configPath, PresetManager.PresetResult result) {
        if (!result.ok()) {
            ctx.getSource().method_9213(class_2561.method_43470(result.message()));
            return 0;
        }
        BeaconCache.revalidateOnlinePlayers(ctx.getSource().method_9211());
        ctx.getSource().method_9226(() -> class_2561.method_43470(result.message()), true);
        return 1;
    }

    /**
     * Builds the multi-line detail view. Tool and block lines always appear and read empty after
     * the label when there are no ids. Sustainers and tier are shown only when present, and the
     * four numeric fields are always printed on the last line.
     */
    private static String describe(PresetManager.PresetStatus s) {
        StringBuilder sb = new StringBuilder();
        sb.append(s.name()).append(": ").append(s.enabled() ? "enabled" : "disabled");
        sb.append("\n  tools: ").append(String.join(", ", s.tools()));
        sb.append("\n  blocks: ").append(String.join(", ", s.blocks()));
        if (!s.sustainers().isEmpty()) sb.append("\n  sustainers: ").append(String.join(", ", s.sustainers()));
        if (!s.tier().isEmpty()) sb.append("\n  tier: ").append(s.tier());
        sb.append("\n  efficiencyRequirement: ").append(s.efficiencyRequirement())
            .append(", hasteRequirement: ").append(s.hasteRequirement())
            .append(", hasteAmplifier: ").append(s.hasteAmplifier())
            .append(", hasteDuration: ").append(s.hasteDuration());
        return sb.toString();
    }
}
