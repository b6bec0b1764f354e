package it.garlevan.app.queuemetrics._tpf_staging;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper abstract class that allows interrogation of the database with caching.
 * <br> 
 * 
 * The query passed to setup() must contain the key field and KEY_IN_VALS,
 * which is replaced by an IN clause on the keys being looked up.
 *
 */
public abstract class LDbChecker<C> {
	
	/** Map of the items known the creator of this object*/
	Map<String, C> knownItems = new HashMap<String, C>();

	/** Query to be run to check more items */
	String sourceSql = "";
	
	/** Name of the key field, used inside the query to decide which items we are going to extract */
	String keyField = "";

	/**
	 * Placeholder that loadResults replaces with the IN clause on the keys not yet cached.
	 */
	public static final String KEY_IN_VALS = "##KEY_IN_VALS##";
	
	
	/** Informative statistics. */
	public int nElemsRequested = 0;
	/** Informative statistics. */
	public int nElemsQueried = 0;
	/** Informative statistics. */
	public int nElemsFound = 0;
	/** Informative statistics. */
	public long queryTimeMs = 0;
	
	
	
	
	
	
	

	/**
	 * Sets the key field and the query used to load missing items.
	 * @param validationCheckerQuery query containing the key field and KEY_IN_VALS
	 */
	public LDbChecker<C> setup(String _keyField, String validationCheckerQuery) {
		
		// Both checks are plain substring tests on the query text, so a key name appearing
		// anywhere in it passes.
		if (!validationCheckerQuery.contains(_keyField)) {
			throw new IllegalArgumentException("The query must contain required key field. Key: '" +_keyField + "' Q: '" + validationCheckerQuery  + "'");
		}
		
		if (!validationCheckerQuery.contains(KEY_IN_VALS)) {
			throw new IllegalArgumentException("The query must contain " + KEY_IN_VALS + ".  Q: '" + validationCheckerQuery + "'");
		}
		
		this.keyField = _keyField;
		this.sourceSql = validationCheckerQuery;
		
		return this;
	}
	
	
	/**
	 * Resolve the given list of IDs. 
	 * @param keys
	 * @return A list of the resolved objects in the same order of came in, or null elements designating non existent IDs.
	 * @throws TechException 
	 */
	public List<C> solve(Connection conn, List<String> keys) throws TechException {

		// Counts every requested key, duplicates included. For keys [a, b, a] with a cached, this
		// adds 3 but only b is queried.
		nElemsRequested += keys.size();
		
		// A set, so a key that appears more than once is queried once.
		Set<String> toBeChecked = new HashSet<String>();
		
		// Get all keys we didn't look for yet.
		for( String key : keys) {
			// Keys cached as null (looked up, not found) are skipped too, so this instance never
			// queries a missing item again.
			if (!this.knownItems.containsKey(key)) {
				toBeChecked.add(key);
			}
		}
		
		// An empty key list, or one that is fully cached, runs no query and leaves the query
		// statistics unchanged.
		if (!toBeChecked.isEmpty()) {
			long start = System.currentTimeMillis();
			LTitledTable ltt = loadResults(conn, toBeChecked);
			long len = System.currentTimeMillis() - start;
			
			nElemsQueried += toBeChecked.size();
			// Counts rows, not distinct keys. If several rows share a key, all are counted and the
			// last one stays in the cache.
			nElemsFound += ltt.numRows();
			queryTimeMs += len;
			
			for(int f=0; f<ltt.numRows(); f++) {
				String key = ltt.getS(f, keyField);				
				C item = asContainer(ltt, f);
				
				// Rows whose key was not asked for are still cached.
				toBeChecked.remove(key);
				knownItems.put(key, item); // Save in cache
			}
			
			
			// Warning the list toBeChecked currently contains ONLY who wasn't found.. so it's smart to add it as nil
			for(String missingKey : toBeChecked) {
				knownItems.put(missingKey, null); // Looked up, but not found
			}
			
		}
		
		// Build the result list in the same order as the keys
		List<C> ret = new ArrayList<C> (keys.size());
		for(String key : keys) {
			// Null means either not found in the database or asContainer returned null for the
			// row.
			ret.add(knownItems.get(key)); // Add it to the list
		}
		
		return ret;
	}


	/** 
	 * Converts an LTitledTable into an element of your container 
	 * */
	public abstract C asContainer(LTitledTable ltt, int iRowIndex);
	
	
	/** Loads the result table */
	public LTitledTable loadResults(Connection conn, Set<String> toBeChecked) throws TechException {
		return SQL.selectLtt(conn, Str.replace(this.sourceSql, KEY_IN_VALS, SQL.clauseIn(keyField, toBeChecked))  );
	}


	public String statsBanner() {
		return "LDbChecker: Requested: " + nElemsRequested + " Queried: " + nElemsQueried + " in " + queryTimeMs + "ms (Found: " + nElemsFound + ")";
	}

	
}
