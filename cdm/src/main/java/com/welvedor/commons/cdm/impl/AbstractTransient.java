package com.welvedor.commons.cdm.impl;

import com.welvedor.commons.cdm.Transient;

/**
 * AbstractTransient
 * 
 * <p>
 * Abstract base class implementing {@link Transient}.
 * 
 * 
 * 
 */
public abstract class AbstractTransient extends AbstractDomain implements Transient {

}
