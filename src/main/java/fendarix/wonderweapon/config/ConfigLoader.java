/*
 * Reads and writes the plugin's JSON config files. load returns the object read from a file in
 * the config directory, writing the file from a bundled defaults resource first when it is
 * missing. A file that exists but is not valid JSON is logged, the bundled defaults are returned
 * in its place, and the file is remembered so that save refuses to overwrite it until a later
 * load reads it successfully.
 */
package fendarix.wonderweapon.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hypixel.hytale.logger.HytaleLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

public final class ConfigLoader {
	private final HytaleLogger logger;
	/** Files whose last load failed; save leaves them as they are. */
	private final Set<File> unreadable = new HashSet<>();

	public ConfigLoader(@Nonnull HytaleLogger logger) {
		this.logger = logger;
	}

	/**
	 * Reads fileName from dir as type. A missing file is first written from the defaults
	 * resource; an unreadable one yields the defaults without touching the file.
	 */
	public synchronized <T> T load(@Nonnull Class<T> type, @Nonnull String fileName, @Nonnull String defaultsResource,
			@Nonnull File dir, @Nonnull Gson gson) {
		File file = new File(dir, fileName);
		String defaults = readDefaults(defaultsResource);

		if (!file.exists()) {
			try {
				Files.writeString(file.toPath(), defaults, StandardCharsets.UTF_8);
				logger.atInfo().log("Created %s from defaults", fileName);
			} catch (IOException e) {
				logger.atWarning().withCause(e).log("Failed to write %s", fileName);
			}
		}

		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			T loaded = gson.fromJson(reader, type);
			if (loaded == null) {
				throw new JsonParseException(fileName + " is empty");
			}
			unreadable.remove(file);
			return loaded;
		} catch (IOException | RuntimeException e) {
			unreadable.add(file);
			logger.atSevere().withCause(e).log("%s could not be read; using defaults, and it will not be overwritten until it is fixed", fileName);
			return gson.fromJson(defaults, type);
		}
	}

	/** Writes object to file as pretty JSON, unless the file's last load failed. */
	public synchronized void save(@Nonnull File file, @Nonnull Object object, @Nonnull Gson gson) {
		if (unreadable.contains(file)) {
			logger.atWarning().log("Not saving %s because it could not be read; fix the file and reload first", file.getName());
			return;
		}
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			gson.toJson(object, writer);
		} catch (IOException e) {
			logger.atSevere().withCause(e).log("Failed to save %s", file.getName());
		}
	}

	private String readDefaults(String resource) {
		try (InputStream in = ConfigLoader.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalStateException("Missing bundled resource " + resource);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to read bundled resource " + resource, e);
		}
	}
}
