/*
 * Stand-in for the host's client side of one custom page or HUD: it applies the command batches
 * and event bindings the server sends and refuses them, as a client would fail, when a .ui
 * document is missing from the plugin's pack (Common/UI/Custom/<path> on the plugin's class
 * path), or when an element id, child index or Value.ref name is not in the documents appended.
 * A document names its elements with #Id and defines named values with @Name = ...
 */
package com.hypixel.hytale.server.core.ui;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CustomUIView {
    public static final String UI_ROOT = "Common/UI/Custom/";
    private static final Pattern ELEMENT_ID = Pattern.compile("(?<![\\w#])#([A-Za-z_]\\w*)");
    private static final Pattern NAMED_VALUE = Pattern.compile("@([A-Za-z_]\\w*)\\s*=");
    private static final Pattern SEGMENT = Pattern.compile("#([A-Za-z_]\\w*)(?:\\[(\\d+)])?");

    private record Document(Set<String> ids, Set<String> namedValues) {}

    private final String name;
    private final ClassLoader loader;
    private final Map<String, Document> appended = new HashMap<>();
    private final Set<String> rootIds = new HashSet<>();
    /** Children appended into an element, by the element's resolved path: each child's element ids. */
    private final Map<String, List<Set<String>>> children = new HashMap<>();

    /** {@code owner} is the page or HUD; its class loader is the one that sees the plugin's pack. */
    public CustomUIView(@Nonnull String name, @Nonnull Object owner) {
        this.name = name;
        this.loader = owner.getClass().getClassLoader();
    }

    public void clear() {
        appended.clear();
        rootIds.clear();
        children.clear();
    }

    /** Applies a batch in order; throws IllegalStateException at the first thing the client cannot show. */
    public void apply(@Nonnull UICommandBuilder commands, @Nullable UIEventBuilder events) {
        for (UICommandBuilder.Command command : commands.getCommands()) {
            switch (command.type()) {
                case Append -> {
                    String path = (String) command.value();
                    Document document = load(path);
                    appended.put(path, document);
                    if (command.target() == null) {
                        rootIds.addAll(document.ids());
                    } else {
                        children.computeIfAbsent(resolve(command.target()), key -> new ArrayList<>()).add(document.ids());
                    }
                }
                case Set, SetNull -> {
                    resolveProperty(command.target());
                    if (command.value() instanceof Value<?> ref) {
                        Document document = appended.get(ref.getDocument());
                        if (document == null || !document.namedValues().contains(ref.getName())) {
                            refuse("no value @" + ref.getName() + " in appended document " + ref.getDocument());
                        }
                    }
                }
            }
        }
        if (events != null) {
            for (UIEventBuilder.Binding binding : events.getBindings()) {
                resolve(binding.selector());
                binding.data().getEntries().forEach((key, value) -> {
                    if (key.startsWith("@")) {
                        resolveProperty(value);
                    }
                });
            }
        }
    }

    private void resolveProperty(String target) {
        int dot = target.lastIndexOf('.');
        if (dot < 0) {
            refuse("no property in " + target);
        }
        resolve(target.substring(0, dot));
    }

    /** Checks every #Id and [child] of a selector against what was appended; returns its canonical path. */
    private String resolve(String selector) {
        Set<String> scope = rootIds;
        StringBuilder path = new StringBuilder();
        for (String segment : selector.trim().split("\\s+")) {
            Matcher matcher = SEGMENT.matcher(segment);
            if (!matcher.matches()) {
                refuse("bad selector " + selector);
            }
            String id = matcher.group(1);
            if (!scope.contains(id)) {
                refuse("no element #" + id + " for " + selector);
            }
            path.append(path.isEmpty() ? "#" : " #").append(id);
            if (matcher.group(2) != null) {
                int index = Integer.parseInt(matcher.group(2));
                List<Set<String>> kids = children.getOrDefault(path.toString(), List.of());
                if (index >= kids.size()) {
                    refuse("#" + id + " has no child " + index + " (has " + kids.size() + ") for " + selector);
                }
                scope = kids.get(index);
                path.append('[').append(index).append(']');
            }
        }
        return path.toString();
    }

    private Document load(String path) {
        URL url = loader.getResource(UI_ROOT + path);
        if (url == null) {
            refuse("missing document " + UI_ROOT + path);
        }
        try (InputStream in = url.openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Set<String> ids = new HashSet<>();
            Set<String> namedValues = new HashSet<>();
            ELEMENT_ID.matcher(text).results().forEach(result -> ids.add(result.group(1)));
            NAMED_VALUE.matcher(text).results().forEach(result -> namedValues.add(result.group(1)));
            return new Document(ids, namedValues);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void refuse(String reason) {
        String message = "Client refused " + name + ": " + reason;
        System.out.println(message);
        throw new IllegalStateException(message);
    }
}
