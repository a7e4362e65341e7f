/*
 * Exercises the DAO and service calls against the "example" persistence unit. One factory serves
 * the whole class, while each test gets its own entity manager with an open transaction and a new
 * ItemDao and ItemService built over that manager. Tests use flush and clear to push changes to
 * the database and detach entities, so later reads and queries see stored rows rather than the
 * persistence context.
 */
package com.welvedor.commons.cda.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvedor.commons.cda.PropertyCriteria;
import com.welvedor.commons.cda.exception.PersistenceException;
import com.welvedor.commons.example.Item;
import com.welvedor.commons.example.ItemDao;
import com.welvedor.commons.example.ItemService;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The calls of the DAO and the service, through the example's Item, ItemDao and ItemService
 * on H2. Each test runs in a transaction that is rolled back. The package is the DAO's, for
 * its protected load(Class, long).
 */
public class HibernateDaoTest {

	/**
	 * Shared by all tests; only the per-test entity managers differ.
	 */
	private static EntityManagerFactory factory;

	private EntityManager entityManager;

	private ItemDao dao;

	private ItemService service;

	@BeforeClass
	public static void openFactory() {
		factory = Persistence.createEntityManagerFactory("example");
	}

	@AfterClass
	public static void closeFactory() {
		factory.close();
	}

	@Before
	public void begin() {
		// The transaction is begun before the DAO and service are built, and both use this same
		// manager, so all their work joins the transaction that rollback undoes.
		entityManager = factory.createEntityManager();
		entityManager.getTransaction().begin();
		dao = new ItemDao(entityManager);
		service = new ItemService(dao);
	}

	@After
	public void rollback() {
		entityManager.getTransaction().rollback();
		entityManager.close();
	}

	/**
	 * Saves and flushes at once, so the row exists in the database before the test continues and
	 * later queries or bulk updates in the same test see it.
	 */
	private Item saved(String name, Integer quantity) {
		Item item = new Item(name);
		item.setQuantity(quantity);
		dao.save(item);
		dao.flush();
		return item;
	}

	/**
	 * Keeps the order of the given list, so assertions on the names also check the order a call
	 * returned.
	 */
	private static List<String> names(List<Item> items) {
		List<String> names = new ArrayList<String>();
		for (Item item : items) {
			names.add(item.getName());
		}
		return names;
	}

	@Test
	public void isPersistentOnlyWithPositiveId() {
		// By the assertions, only an id greater than zero makes an item persistent: null, 0 and -1
		// do not.
		Item item = new Item("apple");
		assertFalse(item.isPersistent());
		item.setId(0L);
		assertFalse(item.isPersistent());
		item.setId(-1L);
		assertFalse(item.isPersistent());
		item.setId(1L);
		assertTrue(item.isPersistent());
	}

	@Test
	public void saveRunsHookAndAssignsId() {
		// Saved without a quantity, the item gets 0 from its before-persist hook, and get returns
		// this same managed instance rather than a copy.
		Item item = new Item("apple");
		dao.save(item);
		assertTrue(item.isPersistent());
		assertEquals(Integer.valueOf(0), item.getQuantity());
		assertSame(item, dao.get(item.getId()));
	}

	@Test(expected = PersistenceException.class)
	public void saveOfDetachedEntityFails() {
		// A never-saved object carrying id 999 is taken as detached, so save fails with a
		// PersistenceException.
		Item item = new Item("apple");
		item.setId(999L);
		dao.save(item);
	}

	@Test
	public void updateAndMergeStoreDetachedState() {
		// After clear, item is detached: update returns a different, managed instance, and merging
		// the same detached item again copies quantity 3 onto that instance and returns it, so 3
		// is what reaches the row.
		Item item = saved("apple", 1);
		dao.clear();
		item.setQuantity(2);
		Item updated = dao.update(item);
		assertNotSame(item, updated);
		assertTrue(entityManager.contains(updated));
		item.setQuantity(3);
		Item merged = dao.merge(item);
		assertSame(updated, merged);
		dao.flush();
		dao.clear();
		assertEquals(Integer.valueOf(3), dao.get(item.getId()).getQuantity());
	}

	@Test
	public void saveOrUpdateSavesNewAndMergesStored() {
		// On a new item, saveOrUpdate saves it in place and returns it. After clear, the same
		// object is detached, so saveOrMerge returns a managed copy instead.
		Item item = new Item("apple");
		assertSame(item, dao.saveOrUpdate(item));
		assertTrue(item.isPersistent());
		dao.flush();
		dao.clear();
		item.setQuantity(4);
		Item merged = dao.saveOrMerge(item);
		assertNotSame(item, merged);
		assertTrue(entityManager.contains(merged));
		dao.flush();
		dao.clear();
		assertEquals(Integer.valueOf(4), dao.get(item.getId()).getQuantity());
	}

	@Test
	public void deleteRemovesRow() {
		Item item = saved("apple", 1);
		dao.delete(item);
		dao.flush();
		dao.clear();
		assertNull(dao.get(item.getId()));
	}

	@Test
	public void deleteOfMissingRowFails() {
		// No row has id 999, so delete fails, and the PersistenceException carries
		// EntityNotFoundException as its cause.
		Item item = new Item("apple");
		item.setId(999L);
		try {
			dao.delete(item);
			fail();
		} catch (PersistenceException ex) {
			assertTrue(ex.getCause() instanceof EntityNotFoundException);
		}
	}

	@Test
	public void loadAndGetById() {
		Item item = saved("apple", 1);
		dao.clear();
		assertEquals("apple", dao.load(item.getId()).getName());
		assertEquals("apple", dao.get(item.getId()).getName());
		assertEquals("apple", ((Item) dao.load(Item.class, item.getId())).getName());
		// After clear, load, get and the protected load(Class, long) all find the stored row, and
		// for the missing id 999 all three return null rather than throwing.
		assertNull(dao.load(999L));
		assertNull(dao.get(999L));
		assertNull(dao.load(Item.class, 999L));
	}

	@Test
	public void listReturnsAllRows() {
		saved("apple", 1);
		saved("pear", 2);
		assertEquals(Arrays.asList("apple", "pear"), names(dao.list()));
	}

	@Test
	public void searchNarrowsBySetFieldsOnly() {
		// Two rows share the name apple, with quantities 1 and 2.
		saved("apple", 1);
		saved("apple", 2);
		saved("pear", 2);
		// search narrows only by fields set on the example: the name alone matches both apples,
		// and adding quantity 2 leaves one, since null fields such as the id add no condition.
		Item example = new Item("apple");
		assertEquals(2, dao.search(example).size());
		example.setQuantity(2);
		assertEquals(1, dao.search(example).size());
	}

	@Test
	public void findJoinsCriteriaWithAnd() {
		saved("apple", 1);
		saved("apple", 2);
		saved("pear", 2);
		// Criteria are joined with and, so name = apple and quantity > 1 leaves only the apple
		// with 2. An empty list adds no condition and returns all 3 rows, and the unknown property
		// colour makes the query fail.
		List<Item> found = service.find(Arrays.asList(new PropertyCriteria("name", "=", "apple"),
				new PropertyCriteria("quantity", ">", 1)));
		assertEquals(1, found.size());
		assertEquals(Integer.valueOf(2), found.get(0).getQuantity());
		assertEquals(3, service.find(Collections.emptyList()).size());
		try {
			service.find(Arrays.asList(new PropertyCriteria("colour", "=", "red")));
			fail();
		} catch (PersistenceException expected) {
		}
	}

	@Test
	public void retrieveByQuery() {
		saved("apple", 1);
		saved("pear", 2);
		String all = "select i from Item i order by i.name";
		String byNameAndQuantity = "select i from Item i where i.name = ?1 and i.quantity = ?2";
		Object[] pear = { "pear", 2 };
		assertEquals(Arrays.asList("apple", "pear"), names(dao.retrieve(all)));
		assertEquals(Arrays.asList("pear"), names(dao.retrieve(byNameAndQuantity, pear)));
		// First result 1 with max 5 skips apple and returns pear. With pear's parameters, first 1
		// with max 1 skips the only match and returns nothing.
		assertEquals(Arrays.asList("pear"), names(dao.retrieve(all, 1, 5)));
		assertEquals(Arrays.asList("pear"), names(dao.retrieve(byNameAndQuantity, pear, 0, 1)));
		assertEquals(Collections.emptyList(), dao.retrieve(byNameAndQuantity, pear, 1, 1));
		// A list of queries concatenates their results in order: apple and pear from the first
		// query, then pear again from quantity > 1.
		assertEquals(Arrays.asList("apple", "pear", "pear"),
				names(dao.retrieve(Arrays.asList(all, "select i from Item i where i.quantity > 1"))));
		assertEquals(Arrays.asList("pear", "pear"),
				names(dao.retrieve(Arrays.asList(byNameAndQuantity, byNameAndQuantity), pear)));
	}

	@Test
	public void badQueryFailsAndIsLogged() {
		StringWriter logged = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), logged);
		// Captures AbstractDao's log output in a string. SimpleLayout writes the level first, so
		// the line starts with "ERROR - ", and the cause's class name must appear in it.
		Logger.getLogger(AbstractDao.class).addAppender(appender);
		try {
			dao.retrieve("select x from NoSuchEntity x");
			fail();
		} catch (PersistenceException ex) {
			assertTrue(logged.toString().startsWith("ERROR - Caught an exception"));
			assertTrue(logged.toString().contains(ex.getCause().getClass().getName()));
		} finally {
			// Removed in finally so the appender does not keep collecting output in later tests.
			Logger.getLogger(AbstractDao.class).removeAppender(appender);
		}
	}

	@Test
	public void bulkUpdateReturnsRowsChanged() {
		saved("apple", 1);
		saved("pear", 2);
		// Both rows change without a condition, giving 2. Binding ?1 = 6 and ?2 = pear changes one
		// row.
		assertEquals(2, dao.bulkUpdate("update Item i set i.quantity = 5"));
		assertEquals(1, dao.bulkUpdate("update Item i set i.quantity = ?1 where i.name = ?2", new Object[] { 6, "pear" }));
		assertEquals(Arrays.asList("pear"), names(dao.retrieve("select i from Item i where i.quantity = 6")));
	}

	@Test
	public void retrieveByNamedQuery() {
		saved("apple", 1);
		saved("apricot", 2);
		saved("pear", 3);
		Map<String, Object> pattern = new HashMap<String, Object>();
		// "p%" binds by name to :name and matches pear only.
		pattern.put("name", "p%");
		assertEquals(Arrays.asList("apple", "apricot", "pear"), names(dao.retrieveByNamedQuery("Item.all")));
		assertEquals(Arrays.asList("apple", "apricot"), names(dao.retrieveByNamedQuery("Item.byName", new Object[] { "a%" })));
		assertEquals(Arrays.asList("pear"), names(dao.retrieveByNamedQuery("Item.byNameParameter", pattern)));
		// Paging on the ordered query: first 1 with max 1 gives apricot, and "a%" starting at 1
		// also gives apricot, after apple.
		assertEquals(Arrays.asList("apricot"), names(dao.retrieveByNamedQuery("Item.all", 1, 1)));
		assertEquals(Arrays.asList("apricot"), names(dao.retrieveByNamedQuery("Item.byName", new Object[] { "a%" }, 1, 5)));
		try {
			// An unknown query name fails with a PersistenceException.
			dao.retrieveByNamedQuery("Item.noSuchQuery");
			fail();
		} catch (PersistenceException expected) {
		}
	}

	@Test
	public void namedQueryWithListSplitsValuesIntoChunks() {
		saved("apple", 1);
		saved("pear", 1);
		// 901 values, all "none" apart from the ones set to apple below.
		List<String> values = new ArrayList<String>(Collections.nCopies(901, "none"));
		values.set(0, "apple");
		values.set(900, "apple");
		// Only one apple row exists, yet it comes back twice. The values are queried in chunks
		// whose results are concatenated, and indexes 0 and 900 fall in different chunks that each
		// match the row.
		assertEquals(Arrays.asList("apple", "apple"), names(dao.retrieveByNamedQueryWithList("Item.byNames", "names", values)));
		values.set(900, "none");
		values.set(899, "apple");
		assertEquals(Arrays.asList("apple", "apple"),
				names(dao.retrieveByNamedQueryWithList("Item.byNamesAndQuantity", "names", values, new Object[] { 1 })));
		// The update is counted per chunk too: apple at 0 and at 899 changes the same row twice,
		// giving 2.
		assertEquals(2, dao.executeNamedQueryWithList("Item.setQuantityByNames", "names", values, new Object[] { 2 }));
		values.set(900, "pear");
		// Apple and pear each match, and 2 rows are reported deleted.
		assertEquals(2, dao.executeNamedQueryWithList("Item.deleteByNames", "names", values));
		// With an empty value list, even an unknown query name gives an empty list and 0 instead
		// of an exception.
		assertTrue(dao.retrieveByNamedQueryWithList("Item.noSuchQuery", "names", Collections.emptyList()).isEmpty());
		assertEquals(0, dao.executeNamedQueryWithList("Item.noSuchQuery", "names", Collections.emptyList(), new Object[0]));
	}

	@Test
	public void executeNamedQueryReturnsRowsChanged() {
		saved("apple", 1);
		saved("pear", 2);
		// clearQuantities changes both rows. For setQuantity, the array binds ?1 = 3 and ?2 =
		// pear, so only one row changes.
		assertEquals(2, dao.executeNamedQuery("Item.clearQuantities"));
		assertEquals(1, dao.executeNamedQuery("Item.setQuantity", new Object[] { 3, "pear" }));
	}

	@Test
	public void retrieveSingleResultByNamedQuery() {
		saved("apple", 1);
		saved("apricot", 2);
		Map<String, Object> pattern = new HashMap<String, Object>();
		pattern.put("name", "apple");
		// The map binds :name exactly, and "apr%" matches apricot alone.
		assertEquals("apple", ((Item) dao.retrieveSingleResultByNamedQuery("Item.byNameParameter", pattern)).getName());
		assertEquals("apricot", ((Item) dao.retrieveSingleResultByNamedQuery("Item.byName", new Object[] { "apr%" })).getName());
		// No match yields null, while "a%" matches apple and apricot, so asking for a single
		// result fails.
		assertNull(dao.retrieveSingleResultByNamedQuery("Item.byName", new Object[] { "pear" }));
		try {
			dao.retrieveSingleResultByNamedQuery("Item.byName", new Object[] { "a%" });
			fail();
		} catch (PersistenceException expected) {
		}
	}

	@Test
	public void clearFlushAndInitialize() {
		Item item = saved("apple", 1);
		item.setQuantity(9);
		// initialize brings back the stored quantity 1, so the unflushed change to 9 is lost.
		// clear then detaches the item.
		dao.initialize(item);
		assertEquals(Integer.valueOf(1), item.getQuantity());
		dao.clear();
		assertFalse(entityManager.contains(item));
	}

	@Test
	public void serviceHandsEveryCallToDao() {
		Item apple = new Item("apple");
		service.save(apple);
		Item pear = service.saveOrUpdate(new Item("pear"));
		Item plum = service.saveOrMerge(new Item("plum"));
		dao.flush();
		assertEquals(Arrays.asList("apple", "pear", "plum"), names(service.list()));
		assertEquals("pear", service.get(pear.getId()).getName());
		assertEquals("plum", service.load(plum.getId()).getName());
		assertEquals(Arrays.asList("apple"), names(service.search(new Item("apple"))));
		dao.clear();
		apple.setQuantity(1);
		pear.setQuantity(2);
		plum.setQuantity(3);
		// All three items are detached here. update, merge and saveOrUpdate each carry the new
		// quantity to the row, as the reads after the next flush and clear confirm.
		service.update(apple);
		service.merge(pear);
		service.saveOrUpdate(plum);
		// delete is given the managed instance from get, because apple itself was detached by
		// clear.
		service.delete(service.get(apple.getId()));
		dao.flush();
		dao.clear();
		assertEquals(Arrays.asList("pear", "plum"), names(service.list()));
		assertEquals(Integer.valueOf(2), service.get(pear.getId()).getQuantity());
		assertEquals(Integer.valueOf(3), service.get(plum.getId()).getQuantity());
	}

	@Test
	public void serviceBulkUpdateKeepsOrder() {
		Item pear = saved("pear", 1);
		Item apple = saved("apple", 1);
		dao.clear();
		pear.setQuantity(2);
		apple.setQuantity(3);
		// pear was saved before apple, and the result follows the order of the list passed in.
		assertEquals(Arrays.asList("pear", "apple"), names(service.bulkUpdate(Arrays.asList(pear, apple))));
		// A service with no DAO returns an empty list for null or empty input, so neither case
		// reaches the DAO.
		ItemService withoutDao = new ItemService(null);
		assertTrue(withoutDao.bulkUpdate(null).isEmpty());
		assertTrue(withoutDao.bulkUpdate(new ArrayList<Item>()).isEmpty());
	}
}
