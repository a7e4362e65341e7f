package com.welvedor.commons.cdm;

import java.io.Serializable;

/**
 * Domain
 * 
 * 
 */
public interface Domain extends Serializable {

}
