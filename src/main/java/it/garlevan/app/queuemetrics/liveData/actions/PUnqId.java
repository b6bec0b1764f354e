package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.tpf.Str;

/**
 * A representation of a uniqueid that can be translated from its symbolic form to the physical one.
 */
public class PUnqId extends StringContainer
{	
	public PUnqId(String cValue)
	{
		super(cValue);
	}
	
	public String getContainerName() { return "U"; }
	
	public String getId() { return super.getId(); }
	
	
	public static final String UNITRACKER_PREFIX = ":";
	public static final String WOMBAT_PREFIX = "wbt.";
	
	
	public boolean isUnitrackerCall()
	{
		return super.getId().startsWith(UNITRACKER_PREFIX);
	}
	
	public boolean isWombatSyntheticCall()
	{
		return super.getId().startsWith(WOMBAT_PREFIX);
	}
	
	
	/**
	 * Get the "physical" uniqueid.
	 * For Unitracker uniqueids, this strips the leading ":".
	 * Wombat synthetic uniqueids have no physical uniqueid and yield an empty string.
	 */
	public String getPhysicalUniqueId()
	{
		// Unitracker in symbolic representation has an added ":" as the first char.
		if (isUnitrackerCall())
		{
			return Str.ensureDoesntStartWith(super.getId(),UNITRACKER_PREFIX);
		}
		// Wombat in symbolic representation has an added "wbt." as the first chars; no physical uniqueid.
		else if (isWombatSyntheticCall())
		{
			return "";
		}
		
		return super.getId();
	}
	
	/**
	 * Get a string form of the physical uniqueid
	 */
	public static String asPhysicalUid(String any)
	{
		return (new PUnqId(any)).getPhysicalUniqueId();
	}
}
