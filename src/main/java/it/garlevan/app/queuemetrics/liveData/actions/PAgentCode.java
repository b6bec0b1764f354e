package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * A string representing a physical agent code
 */
public class PAgentCode extends StringContainer
{
	public String getContainerName() { return "AG"; }
		
	public PAgentCode(String cValue)
	{
		super(cValue);
	}
}
