package com.welvedor.commons.cdm.impl;

import com.welvedor.commons.cdm.Entity;

/**
 * AbstractEntity
 * 
 * <p>
 * Abstract base class implementing {@link Entity}.
 * 
 * 
 *
 */
public abstract class AbstractEntity extends AbstractPersistence implements Entity {

}
