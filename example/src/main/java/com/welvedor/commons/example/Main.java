/*
 * Runs the example end to end on the "example" persistence unit. It saves one item per program
 * argument in a single transaction, then reads the items back by list, by id and by example. It
 * then updates the first item's quantity, finds items with quantity above zero and deletes the
 * updated item. Every write runs between begin and commit on the one shared entity manager, while
 * the reads run outside a transaction.
 */
package com.welvedor.commons.example;

import com.welvedor.commons.cda.PropertyCriteria;

import java.util.Collections;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Saves one item a name given as argument through {@link ItemService}, then prints
 * what the service's calls return.
 */
public class Main {

	public static void main(String[] args) {
		EntityManagerFactory factory = Persistence.createEntityManagerFactory("example");
		EntityManager entityManager = factory.createEntityManager();
		ItemService service = new ItemService(new ItemDao(entityManager));
		try {
			entityManager.getTransaction().begin();
			for (String name : args) {
				service.save(new Item(name));
			}
			entityManager.getTransaction().commit();
			entityManager.clear();

			System.out.println("list: " + service.list());
			// At least one argument is needed: with none, the list is empty, so get(0) throws, as
			// args[0] would below.
			Item first = service.list().get(0);
			System.out.println("get " + first.getId() + ": " + service.get(first.getId()));
			Item example = new Item(args[0]);
			System.out.println("search " + args[0] + ": " + service.search(example));

			// Clearing detaches first, so update receives a detached object and returns the
			// instance printed and deleted afterwards.
			entityManager.clear();
			first.setQuantity(5);
			entityManager.getTransaction().begin();
			Item updated = service.update(first);
			entityManager.getTransaction().commit();
			System.out.println("update: " + updated);
			System.out.println("find quantity > 0: "
					+ service.find(Collections.singletonList(new PropertyCriteria("quantity", ">", 0))));

			entityManager.getTransaction().begin();
			service.delete(updated);
			entityManager.getTransaction().commit();
			System.out.println("list after deleting " + updated.getName() + ": " + service.list());
		} finally {
			entityManager.close();
			factory.close();
		}
	}
}
