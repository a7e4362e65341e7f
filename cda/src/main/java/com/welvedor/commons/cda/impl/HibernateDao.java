/*
 * Replaces load, search and list with Hibernate Criteria queries on the Session behind the JPA
 * EntityManager, while other operations keep the JPA versions inherited from AbstractDao.
 */
package com.welvedor.commons.cda.impl;

import com.welvedor.commons.cda.exception.PersistenceException;
import com.welvedor.commons.cdm.Persistence;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;

public abstract class HibernateDao<T extends Persistence> extends AbstractDao<T> {

	private final static Logger log = Logger.getLogger(HibernateDao.class);
	
	/**
	 * Queries by the "id" property rather than using EntityManager.find, so a missing row gives
	 * null.
	 */
	public T load(long uidPk) throws PersistenceException {
		Criteria criteria = getCriteria();
		criteria = criteria.add(Restrictions.eq("id", uidPk));
		return extractSingleResultFromCriteria(criteria);
	}

	@SuppressWarnings("unchecked")
	public List<T> search(T example) throws PersistenceException {
		// Builds a query-by-example from the given instance's properties; Hibernate errors here
		// are not wrapped.
		return getCriteria().add(Example.create(example)).list();
	}	
	
	@SuppressWarnings("unchecked")
	public List<T> list() throws PersistenceException {
		try {
			return getCriteria().list();
		} catch (HibernateException ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}
	
	protected Session getSession() {
		// The cast requires the JPA provider to be Hibernate.
		return (Session) getEntityManager().getDelegate();
	}	
	
	protected Criteria getCriteria() {
		return getSession().createCriteria(getPersistenceClass());
	}
	
	@SuppressWarnings("unchecked")
	protected T extractSingleResultFromCriteria(Criteria criteria) {
		List<T> fullResult = criteria.list();
		// Returns null for an empty result and the first row when several match.
		return CollectionUtils.isEmpty(fullResult) ? null : fullResult.get(0);
	}

}
