/*
 * Wraps a pause code, which StringContainer trims and prints as "PAUSE:" followed by the code.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * A pause code.
 */
public class PPause extends StringContainer
{
	public String getContainerName() { return "PAUSE"; }

	public PPause(String cValue)
	{
		super(cValue);
	}
}
