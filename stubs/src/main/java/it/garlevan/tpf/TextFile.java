/* Stand-in for the TPF framework class it.garlevan.tpf.TextFile,
   written from its callers in this project. */
package it.garlevan.tpf;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Text files.
 */
public class TextFile {

	private TextFile() {
	}

	/** The whole file as text (UTF-8). */
	public static String loadFileAsLargeString(String path) throws TechException {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new TechException("Cannot read file " + path + ": " + e, e);
		}
	}
}
