package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * A typed string used as a parameter of the PBX actions (agent code, extension, uniqueid...).
 * The value is kept trimmed; null counts as empty.
 */
public abstract class StringContainer
{
	private final String cValue;

	public StringContainer(String cValue)
	{
		this.cValue = (cValue == null) ? "" : cValue.trim();
	}

	/** A short name of the kind of value, used in the printed form. */
	public abstract String getContainerName();

	public String getId()
	{
		return cValue;
	}

	/**
	 * The value as it can be written in a queue_log field: the field separator '|' and line
	 * breaks would break the row, so they become blanks.
	 */
	public String getQlogSafeValue()
	{
		return cValue.replace('|', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	@Override
	public String toString()
	{
		return getContainerName() + ":" + cValue;
	}
}
