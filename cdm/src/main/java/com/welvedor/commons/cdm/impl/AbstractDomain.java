package com.welvedor.commons.cdm.impl;

import com.welvedor.commons.cdm.Domain;

/**
 * AbstractDomain
 * 
 * <p>
 * Abstract base class implementing {@link Domain}.
 * 
 * 
 * 
 */
public abstract class AbstractDomain implements Domain {

}
