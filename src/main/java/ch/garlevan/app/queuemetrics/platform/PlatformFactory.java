package ch.garlevan.app.queuemetrics.platform;

import ch.garlevan.app.queuemetrics.platform.pbxs.BasicPbxConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.JsonConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.MirtaConsole;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * Builds the console of the PBX named by the property platform.pbx (CLASSIC, JSONAPI, MIRTAPBX;
 * CLASSIC when unset), set up for the user, wrapped so that every action it runs is written to the
 * syslog.
 */
public class PlatformFactory {

	/** The page that asks for the console; it picks the syslog codes of its actions. */
	public static enum Page {
		GENERIC, REALTIME, AGENT
	}

	public static PBXConsole getPbxConsole(LUser u, LProperties config, Connection conn, Page page) throws TechException {
		Platform.Pbx type = pbxType(config);
		BasicPbxConsole cons;
		switch (type) {
			case JSONAPI:
				cons = new JsonConsole();
				break;
			case MIRTAPBX:
				cons = new MirtaConsole();
				break;
			default:
				cons = new BasicPbxConsole();
		}
		cons.setTypeOf(type);
		cons.setUp(u, config, conn);

		PBXConsoleSyslogProxy proxy = PBXConsoleSyslogProxy.create(cons, page);
		proxy.setUp(u, config, conn);
		return proxy;
	}

	public static DialerConsole getDialerConsole(LUser u, LProperties config, Connection conn) {
		return new DialerConsole(config);
	}

	/** The configured PBX type; an unknown name is an error of the configuration. */
	public static Platform.Pbx pbxType(LProperties config) throws TechException {
		String name = config.getS("platform.pbx", "CLASSIC").trim();
		try {
			return Platform.Pbx.valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new TechException("Unknown PBX type in platform.pbx: " + name);
		}
	}
}
