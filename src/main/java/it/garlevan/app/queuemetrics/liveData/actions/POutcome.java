package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * A call outcome (call status) code.
 */
public class POutcome extends StringContainer
{
	public String getContainerName() { return "OUT"; }

	public POutcome(String cValue)
	{
		super(cValue);
	}
}
