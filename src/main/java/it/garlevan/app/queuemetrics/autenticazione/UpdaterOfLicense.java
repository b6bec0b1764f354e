package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.agaw.BO.MDiChiavi;
import it.garlevan.tpf.common.containers.LProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base delle transazioni che installano la chiave del runner AGAW o lo fanno ripartire: il
 * comando di riavvio configurato, il controllo della chiave e l'aggiornamento di
 * WEB-INF/agaw.properties.
 */
public class UpdaterOfLicense {

	private static final Logger logger = LoggerFactory.getLogger(UpdaterOfLicense.class);

	/** The key of configuration.properties that names the command restarting the runner. */
	public static final String PROP_REBOOT_SCRIPT = "agaw.rebootScript";

	public UpdaterOfLicense() {
	}

	/**
	 * The command that restarts the runner; "" when none is configured.
	 */
	protected String getAgawRebootScript(LProperties glob) {
		return glob.getS(PROP_REBOOT_SCRIPT, "").trim();
	}

	/**
	 * Runs the command (its words split on blanks) and waits for it; true when it ends with 0.
	 */
	protected boolean runCommand(String commandLine) {
		if (commandLine.trim().length() == 0) {
			return false;
		}
		try {
			Process p = new ProcessBuilder(commandLine.trim().split("\\s+")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			int rc = p.waitFor();
			logger.info("Command '{}' ended with {}", commandLine, rc);
			return rc == 0;
		} catch (IOException e) {
			logger.error("Command '" + commandLine + "' failed", e);
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	protected boolean isFileWritable(String path) {
		File f = new File(path);
		return f.isFile() && f.canWrite();
	}

	/**
	 * True when the licence server accepts the runner's activation key.
	 */
	protected boolean controllaStringaAttivazione(String key) {
		MDiChiavi ch = new MDiChiavi();
		ch.setChiave(key);
		return ch.isValid();
	}

	/**
	 * Sets propertyKey=value in &lt;webInfDir&gt;/agaw.properties, replacing the line that sets
	 * it or adding one; the other lines stay as they are.
	 */
	protected boolean updateAgawProperties(String webInfDir, String value, String propertyKey) {
		File f = new File(webInfDir, "agaw.properties");
		try {
			List<String> out = new ArrayList<String>();
			boolean done = false;
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String t = line.trim();
				if (!done && (t.startsWith(propertyKey + "=") || t.startsWith(propertyKey + " "))) {
					out.add(propertyKey + "=" + value);
					done = true;
				} else {
					out.add(line);
				}
			}
			if (!done) {
				out.add(propertyKey + "=" + value);
			}
			Files.write(f.toPath(), out, StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			logger.error("Cannot update " + f, e);
			return false;
		}
	}
}
