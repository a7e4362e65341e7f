package com.welvedor.commons.example;

import com.welvedor.commons.cda.impl.HibernateDao;

import javax.persistence.EntityManager;

/**
 * Data access object of {@link Item}, over the entity manager it is given.
 */
public class ItemDao extends HibernateDao<Item> {

	private final EntityManager entityManager;

	public ItemDao(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	protected EntityManager getEntityManager() {
		return entityManager;
	}
}
