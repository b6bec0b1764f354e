package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * A physical extension (terminal) of the PBX, e.g. "SIP/201" or "201".
 */
public class PExtension extends StringContainer
{
	public String getContainerName() { return "EXT"; }

	public PExtension(String cValue)
	{
		super(cValue);
	}

	/**
	 * The number part of an agent code or channel: everything after the last '/', so
	 * "agent/101" gives "101" and "101" stays "101". Blank gives "".
	 */
	public static String getChannelNumber(String agentCode)
	{
		if (agentCode == null) return "";
		String s = agentCode.trim();
		int nPos = s.lastIndexOf('/');
		return (nPos > -1) ? s.substring(nPos + 1) : s;
	}
}
