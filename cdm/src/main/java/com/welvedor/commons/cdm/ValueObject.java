package com.welvedor.commons.cdm;

/**
 * ValueObject
 * 
 * <p>
 * ValueObjects are persisted into the data store and have a persistent
 * ID. However, they are not eligible to be entities and are used for example to
 * fill the need for a collection to be inserted into the database.
 * 
 * <p>
 * Value objects should, when required to be compared, contain compareTo and
 * equals methods which compare the value and not the id. Since a value object
 * often is seen as a cohesive knot of domain data, two VO's with the same value
 * but with different id's should be regarded as the same values.
 * 
 * <p>
 * Examples could be message strings which are generated out of for example a
 * dialogue.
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
public interface ValueObject extends Persistence {

}
