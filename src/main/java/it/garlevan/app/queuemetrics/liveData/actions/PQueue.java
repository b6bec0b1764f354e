package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * A queue with the penalty the agent joins it with. The printed form is "queue/penalty", or
 * "queue/UNKNOWN" when no penalty was given.
 */
public class PQueue extends StringContainer
{
	public static final int PENALTY_UNKNOWN = -1;

	private final int penalty;

	public String getContainerName() { return "Q"; }

	public PQueue(String queueName)
	{
		this(queueName, PENALTY_UNKNOWN);
	}

	public PQueue(String queueName, int penalty)
	{
		super(queueName);
		this.penalty = penalty;
	}

	public String getQueueId()
	{
		return getId();
	}

	public int getPenalty()
	{
		return penalty;
	}

	@Override
	public String toString()
	{
		return getQueueId() + "/" + (penalty == PENALTY_UNKNOWN ? "UNKNOWN" : "" + penalty);
	}
}
