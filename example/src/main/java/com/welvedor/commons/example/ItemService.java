package com.welvedor.commons.example;

import com.welvedor.commons.cda.Dao;
import com.welvedor.commons.cs.impl.AbstractService;

/**
 * Service of {@link Item}, handing every call to the DAO it is given.
 */
public class ItemService extends AbstractService<Item> {

	private final Dao<Item> dao;

	public ItemService(Dao<Item> dao) {
		this.dao = dao;
	}

	protected Dao<Item> getDao() {
		return dao;
	}
}
