package com.welvedor.commons.cdm;

/**
 * Entity
 * 
 * <p>
 * An Entity is a type of domain object that has a unique identity (id) and is
 * persisted. Having a unique id indicates that the two entities with the same
 * id (if they are of the same type) are the same entity. For example, a Person
 * entity with id '1' refers to the same person as a different Person entity
 * with id '1'.
 * 
 * <p>
 * <i>Marker!</i>
 * 
 * <p>
 * Objects which are not eligible to be entities (for example, objects inserted
 * to the database which only need to exist inside another object) may implement
 * {@link ValueObject} instead.
 * 
 * @see Domain
 * @see ValueObject
 * 
 * 
 */
public interface Entity extends Persistence {

}
