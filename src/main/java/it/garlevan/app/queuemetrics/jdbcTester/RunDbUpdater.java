/*
 * Runs dbUpdater against the JDBC URI given as the first argument, then prints the returned
 * table's dump or the stringified TechException.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class RunDbUpdater {

	public static void main(String[] args) {
		// At least one command-line argument is required.
		String stJdbc = args[0];
		System.out.println("JDBC is " + stJdbc);
		
		dbUpdater du = new dbUpdater();
		try{
			du.stJdbcUri = stJdbc;
			LTable t = du.doUpdate();
			System.out.println( t.dump(""));
		}catch (TechException e) {
			System.out.println(U.stringifyException(e));
		}
	}
}
