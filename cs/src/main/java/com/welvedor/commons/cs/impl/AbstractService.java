/*
 * Implements the service contract by forwarding each call to the Dao that a subclass returns from
 * getDao, so a subclass supplies only that Dao. Every method except bulkUpdate passes its argument
 * straight through and returns the Dao's result unchanged. bulkUpdate calls the Dao's update once
 * per element.
 */
package com.welvedor.commons.cs.impl;

import com.welvedor.commons.cda.Dao;
import com.welvedor.commons.cdm.Persistence;
import com.welvedor.commons.cs.Service;
import com.welvedor.commons.cs.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbstractService<T extends Persistence> implements Service<T> {

    /**
     * Called on every operation, and once per element in bulkUpdate, so it must return a usable
     * Dao each time.
     */
    protected abstract Dao<T> getDao();

    @Override
    public void save(Persistence object) throws ServiceException {
	getDao().save(object);
    }

    @Override
    public List<T> search(T example) throws ServiceException {
	return this.getDao().search(example);
    }

    @Override
    public T update(T object) throws ServiceException {
	return this.getDao().update(object);
    }

    public T saveOrUpdate(T object) throws ServiceException {
	return this.getDao().saveOrUpdate(object);
    }

    public T merge(T object) throws ServiceException {
	return this.getDao().merge(object);
    }

    public T saveOrMerge(T object) throws ServiceException {
	return this.getDao().saveOrMerge(object);
    }

    public void delete(Persistence object) throws ServiceException {
	getDao().delete(object);
    }

    public T load(long uidPk) throws ServiceException {
	return this.getDao().load(uidPk);
    }

    public T get(long uidPk) throws ServiceException {
	return this.getDao().get(uidPk);
    }

    public List<T> find(List propertyCriteria) throws ServiceException {
	return getDao().find(propertyCriteria);
    }

    public List<T> bulkUpdate(List<T> objects) throws ServiceException {
	// A null or empty list gives a new empty list without calling the Dao.
	if (CollectionUtils.isEmpty(objects)) {
	    return new ArrayList<>(0);
	}
	List<T> updated = new ArrayList<>(0);
	for (T object : objects) {
	    // Updates run one at a time in list order; if one throws, the earlier ones have already
	    // gone to the Dao and no list is returned.
	    updated.add(getDao().update(object));
	}
	return updated;
    }

    @Override
    public List<T> list() throws ServiceException {
	return this.getDao().list();
    }

}
