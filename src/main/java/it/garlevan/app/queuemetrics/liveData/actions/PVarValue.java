/*
 * Wraps a call variable value, kept trimmed and printed as "VAL:" followed by the value. build is
 * a shorthand for the constructor.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * The value of a call variable.
 */
public class PVarValue extends StringContainer
{
	public String getContainerName() { return "VAL"; }

	public PVarValue(String cValue)
	{
		super(cValue);
	}

	public static PVarValue build(String cValue) { return new PVarValue(cValue); }
}
