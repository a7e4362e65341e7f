package com.welvedor.commons.cdm.impl;

import com.welvedor.commons.cdm.ValueObject;

/**
 * AbstractValueObject
 * 
 * <p>
 * Abstract base class implementing {@link ValueObject} and inheriting from
 * {@link AbstractPersistence}.
 * 
 * @see AbstractPersistence
 * 
 *
 *
 */
public abstract class AbstractValueObject extends AbstractPersistence implements ValueObject {

}
