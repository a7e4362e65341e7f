/*
 * Declares the service contract for saving, updating, merging, deleting, loading and listing
 * objects of one Persistence subtype T, with every operation able to throw ServiceException.
 */
package com.welvedor.commons.cs;

import com.welvedor.commons.cdm.Persistence;
import com.welvedor.commons.cs.exception.ServiceException;

import java.util.List;

public interface Service<T extends Persistence> {

    /**
     * Takes any Persistence rather than T, as delete does, so callers can pass an object outside
     * this service's type.
     */
    public void save(Persistence object) throws ServiceException;

    public List<T> search(T example) throws ServiceException;

    public T update(T object) throws ServiceException;

    public T saveOrUpdate(T object) throws ServiceException;

    public T merge(T object) throws ServiceException;

    public T saveOrMerge(T object) throws ServiceException;

    public void delete(Persistence object) throws ServiceException;

    public T load(long uidPk) throws ServiceException;

    public T get(long uidPk) throws ServiceException;

    public List<T> find(List propertyCriteria) throws ServiceException;

    public List<T> bulkUpdate(List<T> objects) throws ServiceException;

    public List<T> list() throws ServiceException;
}
