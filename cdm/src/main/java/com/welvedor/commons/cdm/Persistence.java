package com.welvedor.commons.cdm;

/**
 * Persistence
 * 
 * <p>
 * Persistence objects are persisted into the data store and have an ability to
 * be managed by the persistence layer (whatever framework is used for
 * persisting objects - rather than other objects that just need to be
 * serialized).
 * 
 * <p>
 * In other words, they need an id. An id with a value of 0 (zero) or below is
 * invalid.
 * 
 * @see ValueObject
 * @see Entity
 * @see Domain
 * 
 * 
 */
// a super class for ValueObject and Entity.
public interface Persistence extends Domain {
    /**
     * May be null before an id is assigned; values of zero or below are invalid.
     */
    Long getId();

    /**
     * AbstractPersistence treats null, zero or negative ids set here as not yet stored.
     */
    void setId(Long id);

    /**
     * Indicates if the entity is already stored.
     */
    boolean isPersistent();

    /**
     * Execute any actions to the entity before persisting it for the first
     * time. If implementing an abstract class based off {@link Persistence} or
     * {@link Entity}, do remember to call the super class version of this
     * method!
     */
    void executeBeforePersistAction();
}
