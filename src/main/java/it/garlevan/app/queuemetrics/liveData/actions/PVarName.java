/*
 * Wraps a variable name as a StringContainer tagged "VAR"; when the parent's qlog-safe value is
 * empty, getQlogSafeValue returns "?" so the written value is not blank.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

public class PVarName extends StringContainer
{
	public static final String BLANK_VARIABLE = "?";
	
	@Override
	public String getContainerName() { return "VAR"; }

	public PVarName(String cValue)
	{
		super(cValue);
	}
	
	public static PVarName build(String cValue) { return new PVarName(cValue); }
	
	@Override
	public String getQlogSafeValue()
	{
		String cParentVal = super.getQlogSafeValue();
		if (cParentVal.isEmpty()) return BLANK_VARIABLE;
		else return cParentVal;
	}
}
