package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * A feature code set on a call, with an optional free text.
 */
public class PCallFtr extends StringContainer
{
	private final String freeText;

	public String getContainerName() { return "FTR"; }

	public PCallFtr(String code)
	{
		this(code, "");
	}

	public PCallFtr(String code, String freeText)
	{
		super(code);
		this.freeText = (freeText == null) ? "" : freeText;
	}

	/** The free text, safe for a queue_log field. */
	public String getQlogSafeFreeText()
	{
		return freeText.replace('|', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	/** "code" alone, or "code:free text" when there is a text. */
	public String toCodeAndMessage()
	{
		return freeText.isEmpty() ? getId() : getId() + ":" + freeText;
	}
}
