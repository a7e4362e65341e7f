package com.welvedor.commons.cdm.impl;

import com.welvedor.commons.cdm.Persistence;

/**
 * AbstractPersistence
 * 
 * <p>
 * Abstract base class implementing {@link Persistence} and inheriting from
 * {@link AbstractDomain}.
 * 
 *
 *
 */
public abstract class AbstractPersistence extends AbstractDomain implements Persistence {

	/**
	 * {@inheritDoc}
	 */
	public boolean isPersistent() {
		// Checking null first avoids the unboxing NullPointerException; ids of zero or below count
		// as unsaved.
		return this.getId() != null && this.getId() > 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public void executeBeforePersistAction() {
		// Overridden only if need to execute something BEFORE an entity is
		// persisted!
	}
}
