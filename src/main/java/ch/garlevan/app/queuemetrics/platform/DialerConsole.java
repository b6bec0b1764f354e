package ch.garlevan.app.queuemetrics.platform;

import it.garlevan.tpf.common.containers.LProperties;

/**
 * The outbound dialer attached to the PBX. Its features are listed, comma separated, in the
 * property platform.dialer.enabled (e.g. SCHEDULE_RECALLS); none when it is empty.
 */
public class DialerConsole {

	private final LProperties props;

	public DialerConsole(LProperties props) {
		this.props = props;
	}

	public boolean isEnabled(Platform.DialerFeature f) {
		for (String s : props.getS("platform.dialer.enabled", "").split(",")) {
			if (s.trim().equalsIgnoreCase(f.name())) {
				return true;
			}
		}
		return false;
	}
}
