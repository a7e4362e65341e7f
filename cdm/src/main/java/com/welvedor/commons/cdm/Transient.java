package com.welvedor.commons.cdm;

/**
 * Transient
 * 
 * <p>
 * Transient objects have a non-persistent state. They therefore don't need
 * an ID.
 * 
 * <p>
 * <i>Marker!</i>
 * 
 * @see Entity
 * @see Domain
 * 
 *
 *
 */
public interface Transient extends Domain {
}
