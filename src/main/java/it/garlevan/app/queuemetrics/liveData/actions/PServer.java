package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * The PBX server an action goes to; "" is the default server.
 */
public class PServer extends StringContainer
{
	public String getContainerName() { return "SRV"; }

	public PServer(String cValue)
	{
		super(cValue);
	}

	public String getServerId()
	{
		return getId();
	}
}
