/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One system read from stubs/systems/NAME/ (system.properties and one file a print in spool/),
 * read once per process and then kept and changed in memory.
 */
final class StandInSystem {

	private static final Map<String, StandInSystem> SYSTEMS = new HashMap<>();

	/** Serial number, version, user profiles and output queues. */
	final Properties values = new Properties();

	/** The prints: their attributes, and their text under "text". */
	final List<Properties> spools = new ArrayList<>();

	private StandInSystem(File dir) throws IOException {
		try (FileReader reader = new FileReader(new File(dir, "system.properties"), StandardCharsets.UTF_8)) {
			this.values.load(reader);
		}
		File[] files = new File(dir, "spool").listFiles();
		Arrays.sort(files);
		for (File file : files) {
			String content = Files.readString(file.toPath(), StandardCharsets.UTF_8);
			int end = content.indexOf("\n\n");
			Properties spool = new Properties();
			spool.load(new StringReader(content.substring(0, end)));
			spool.setProperty("text", content.substring(end + 2));
			this.spools.add(spool);
		}
	}

	static synchronized StandInSystem get(String name) throws IOException {
		String key = String.valueOf(name).toUpperCase();
		StandInSystem system = SYSTEMS.get(key);
		if (system == null) {
			File dir = new File("stubs/systems", key);
			if (!dir.isDirectory()) {
				throw new UnknownHostException(name);
			}
			system = new StandInSystem(dir);
			SYSTEMS.put(key, system);
		}
		return system;
	}
}
