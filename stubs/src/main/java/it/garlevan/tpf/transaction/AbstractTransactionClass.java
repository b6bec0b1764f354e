/* Stand-in for the TPF framework class it.garlevan.tpf.transaction.AbstractTransactionClass,
   written from its callers in this project. */
package it.garlevan.tpf.transaction;

import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

/**
 * A transaction class: a processor that ClassRunnerLite can run by class, through a public
 * no-argument constructor and doRun.
 */
public abstract class AbstractTransactionClass implements TpfProcessorInterface {

	public AbstractTransactionClass() {
	}
}
