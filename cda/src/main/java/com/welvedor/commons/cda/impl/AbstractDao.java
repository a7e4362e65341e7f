/*
 * Implements the generic DAO contract on top of a JPA EntityManager that each subclass supplies
 * through getEntityManager. Every operation fetches the manager anew, builds a JPQL, named or find
 * query, binds parameters through the two setQueryParameters helpers, and usually wraps any
 * failure in PersistenceException with the shared logger. The entity class comes from the
 * subclass's generic superclass argument, so list, find, load and get need a concrete type
 * argument there. The "WithList" methods split a large value collection into chunks via
 * splitCollection, run one query per chunk and merge the lists or sum the counts.
 */
package com.welvedor.commons.cda.impl;

import com.welvedor.commons.cda.Dao;
import com.welvedor.commons.cda.PropertyCriteria;
import com.welvedor.commons.cda.exception.PersistenceException;
import com.welvedor.commons.cdm.Persistence;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.hibernate.validator.InvalidStateException;

/**
 * Abstract Data access object
 * 
 * @param <T>	the persistence class
 */
public abstract class AbstractDao<T extends Persistence> implements Dao<T> {
		
	/**
	 * Message used for every wrapped exception below, with the cause attached.
	 */
	protected final static String CAUGHT_AN_EXCEPTION = "Caught an exception";
	
	protected final static String METHOD_NOT_SUPPORTED = "Method not supported";

	protected final static String NOT_IMPLEMENTED_YET = "Method not implemented yet";

	/**
	 * Estimated number of characters per expression, used to size the list buffer.
	 */
	protected final static int EXPRESSION_ESTIMATE_LENGTH = 8;
	
	/**
	 * Maximum number of expressions put into a single query.
	 */
	protected final static int MAX_ALLOW_EXPRESSIONS_IN_QUERY = 900;
	
	/**
	 * The prefix to indicate that a string is a named parameter in a query
	 */
	protected static final String NAMED_PARAMETER_PREFIX = ":";	
	
	/**
	 * Shared by all methods here and handed to PersistenceException.
	 */
	private final static Logger log = Logger.getLogger(AbstractDao.class);
	
	@SuppressWarnings("unchecked")
	protected Class<T> getPersistenceClass() {
		// Reads the type argument of the direct superclass: for class FooDao extends
		// HibernateDao<Foo>, this is HibernateDao<Foo> and index 0 yields Foo. A subclass that is
		// not itself declared with a type argument makes this cast fail with ClassCastException.
		ParameterizedType genericSuperclass = (ParameterizedType) this.getClass().getGenericSuperclass();
		return (Class<T>) genericSuperclass.getActualTypeArguments()[0];
	}
				
	//	get entity manager
	protected abstract EntityManager getEntityManager();
	
	
	@SuppressWarnings("unchecked")
	public List<T> find(List propertyCriteria) throws PersistenceException {
		// The unchecked cast holds because the query below selects whole entities of the
		// persistence class.
		return (List<T>) find(getPersistenceClass(), propertyCriteria);
	}

	@SuppressWarnings("unchecked")
	public List<T> search(T example) throws PersistenceException {
		throw new PersistenceException(NOT_IMPLEMENTED_YET, log);
	}
	
	/**
	 * Unlike get, failures from the EntityManager propagate unwrapped; a missing row yields null
	 * from find.
	 */
	public T load(long uidPk) throws PersistenceException {
		return getEntityManager().find(getPersistenceClass(), uidPk);
	}
	
	@SuppressWarnings("unchecked")
	public List<T> list() throws PersistenceException {
		// The JPQL entity name is taken from the simple class name, so the entity must be mapped
		// under that name; the result is unpaged.
		return getEntityManager().createQuery(
				"select a from " + getPersistenceClass().getSimpleName() +" a").getResultList();
	}
	
	public int bulkUpdate(String query) throws PersistenceException {
		try {
			return getEntityManager().createQuery(query).executeUpdate();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}		
	
	public int bulkUpdate(String query, Object[] parameters) throws PersistenceException {
		try {
			// Parameters bind positionally, so the query must use ?1, ?2 and so on.
			Query updateQuery = getEntityManager().createQuery(query);
			setQueryParameters(updateQuery, parameters);
			return updateQuery.executeUpdate();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}
	
	public void clear() {
		getEntityManager().clear();
	}
	
	public void delete(Persistence object) throws PersistenceException {
		try {
			// getReference yields a proxy without loading the row, so a missing row surfaces as
			// EntityNotFoundException on access or removal, wrapped below.
			getEntityManager().remove(getEntityManager().getReference(object.getClass(), object.getId()));
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}
	
	public void flush() {
		getEntityManager().flush();
	}
	
	/**
	 * @see Dao#find(List)
	 */
	protected List<?> find(Class<?> objClass, List propertyCriteria) throws PersistenceException {
		// Builds one AND-joined JPQL filter; for criteria (name, "=", "x") and (age, ">", 3) the
		// query becomes "select a from Foo a where a.name = ?1 and a.age > ?2" with values ["x",
		// 3]. An empty list leaves no where clause and returns every row.
		StringBuilder query = new StringBuilder("select a from " + objClass.getSimpleName() + " a");
		Object[] values = new Object[propertyCriteria.size()];
		for (int i = 0; i < values.length; i++) {
			// Each element must be a PropertyCriteria, otherwise the cast throws
			// ClassCastException.
			PropertyCriteria criteria = (PropertyCriteria) propertyCriteria.get(i);
			query.append(i == 0 ? " where a." : " and a.").append(criteria.getPropertyExpression())
					.append(' ').append(criteria.getOperator()).append(" ?").append(i + 1);
			values[i] = criteria.getValue();
		}
		return retrieve(query.toString(), values);
	}

	/**
	 * @see com.welvedor.commons.cda.Dao#get(long)
	 */
	public T get(long id) throws PersistenceException {
		try {
			return getEntityManager().find(getPersistenceClass(), id);
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}	
	
	/**
	 * @see Dao#initialize(Object)
	 */
	public void initialize(Object object) {
		// Reloads the instance's state from the database through refresh; the instance must be
		// managed, which JPA requires.
		getEntityManager().refresh(object);
	}
	
	protected Object load(Class persistenceClass, long uidPk) throws PersistenceException {
		try {
			// Takes the class as a parameter, so subclasses can load entities of other types than
			// T; a not-found exception maps to null rather than a PersistenceException.
			return getEntityManager().find(persistenceClass, uidPk);
		} catch (EntityNotFoundException ex) {
			return null;
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}
	
	@SuppressWarnings("unchecked")
	public T merge(T object) throws PersistenceException {	
		try {
			// The hook runs before merge so any state it sets is copied onto the managed instance.
			object.executeBeforePersistAction();
			// The returned instance is the managed one; the argument itself stays detached.
			return getEntityManager().merge(object);
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}
	
	public List<T> retrieve(List<String> queries) throws PersistenceException{
		// Runs each query in list order and concatenates results, keeping duplicates across
		// queries; an empty list returns an empty result, and a failing query discards what was
		// gathered.
		List<T> result = new ArrayList<T>();
		
		for (String query : queries) {
			result.addAll(retrieve(query));
		}
		return result;
	}
	
	public List<T> retrieve(List<String> queries, Object[] parameters) throws PersistenceException{
		List<T> result = new ArrayList<T>();
		
		for (String query : queries) {
			// The same parameter array is bound to every query, so each query must declare every
			// position.
			result.addAll(retrieve(query, parameters));
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public List<T> retrieve(String query) throws PersistenceException {
		try {
			return getEntityManager().createQuery(query).getResultList();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}

	public List<T> retrieve(String queryStr, int firstResult, int maxResults)
			throws PersistenceException {
		try {
			Query query = getEntityManager().createQuery(queryStr);
			// Paging is applied by the JPA provider; JPA rejects a negative firstResult or
			// maxResults with IllegalArgumentException, which is wrapped below.
			query.setFirstResult(firstResult);
			query.setMaxResults(maxResults);
			return query.getResultList();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}

	@SuppressWarnings("unchecked")
	public List<T> retrieve(String query, Object[] searchParams)
			throws PersistenceException {
		try {
			Query newQuery = getEntityManager().createQuery(query);
			setQueryParameters(newQuery, searchParams);
			return newQuery.getResultList();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}		
	}

	@SuppressWarnings("unchecked")
	public List<T> retrieve(String queryStr, Object[] searchParams,
			int firstResult, int maxResults) throws PersistenceException {
		try {
			Query query = getEntityManager().createQuery(queryStr);
			query.setFirstResult(firstResult);
			query.setMaxResults(maxResults);
			setQueryParameters(query, searchParams);
			return query.getResultList();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}

	/**
	 * @see com.welvedor.commons.cda.Dao#save(com.welvedor.commons.cdm.Persistence)
	 */
	public void save(Persistence object)
			throws PersistenceException {
		try {
			object.executeBeforePersistAction();
			getEntityManager().persist(object);
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}

	public T saveOrMerge(T object) throws PersistenceException {
		// The hook also runs again inside merge or save, so on either path it runs twice per call.
		object.executeBeforePersistAction();
		// A persistent object is merged and the managed copy returned; a new one is persisted and
		// the same instance returned.
		if (object.isPersistent()) {
			return merge(object);
		} else {
			save(object);
			return object;
		}	
	}
	
	public T saveOrUpdate(T persistenceObject) throws PersistenceException {
		// Delegates entirely to saveOrMerge, so both methods behave the same.
		return saveOrMerge(persistenceObject);
	}

	public T update(T object) throws PersistenceException {
		try {			
			object.executeBeforePersistAction();
			// Same steps as merge.
			return getEntityManager().merge(object);
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}
	
	/**
	 * @see Dao#retrieveByNamedQuery(String)
	 */
	@SuppressWarnings("unchecked")
	public List<T> retrieveByNamedQuery(String namedQueryName) throws PersistenceException{
		try {
			return getEntityManager().createNamedQuery(namedQueryName).getResultList();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}
	
	/**
	 * @see Dao#retrieveByNamedQuery(String, Object[])
	 */
	@SuppressWarnings("unchecked")
	public List<T> retrieveByNamedQuery(String namedQueryName, Object[] parameters) throws PersistenceException {
		try {
			Query query = getEntityManager().createNamedQuery(namedQueryName);
			setQueryParameters(query, parameters);
			return query.getResultList();
		} catch (InvalidStateException ex) {
			throw new PersistenceException(ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}

	/**
	 * @see Dao#retrieveByNamedQuery(String, Map)
	 */
	@SuppressWarnings("unchecked")
	public List<T> retrieveByNamedQuery(String namedQueryName,
			Map<String, Object> parameters) throws PersistenceException {
		try {
			Query query = getEntityManager().createNamedQuery(namedQueryName);
			setQueryParameters(query, parameters);	
			return query.getResultList();
		} catch (InvalidStateException ex) {
			throw new PersistenceException(ex.getMessage(), ex, log);
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
		
	}

	/**
	 * @see Dao#retrieveByNamedQuery(String, int, int)
	 */
	@SuppressWarnings("unchecked")
	public List<T> retrieveByNamedQuery(String namedQueryName,
			int firstResult, int maxResults) throws PersistenceException {
		try {
			Query query = getEntityManager().createNamedQuery(namedQueryName);
			query.setFirstResult(firstResult);
			query.setMaxResults(maxResults);
			return query.getResultList();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}


	/**
	 * @see Dao#retrieveByNamedQuery(String, Object[], int, int)
	 */
	@SuppressWarnings("unchecked")
	public List<T> retrieveByNamedQuery(String namedQueryName,
			Object[] parameters, int firstResult, int maxResults)
			throws PersistenceException {
		try {
			Query query = getEntityManager().createNamedQuery(namedQueryName);
			query.setFirstResult(firstResult);
			query.setMaxResults(maxResults);
			setQueryParameters(query, parameters);
			return query.getResultList();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}

	/**
	 * @see Dao#executeNamedQuery(String)
	 */
	public int executeNamedQuery(String namedQueryName) throws PersistenceException{
		try {
			return getEntityManager().createNamedQuery(namedQueryName).executeUpdate();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}
	}
	
	/**
	 * @see Dao#executeNamedQuery(String, Object[])
	 */
	public int executeNamedQuery(String namedQueryName, Object[] parameters) throws PersistenceException{
		try {
			Query query = getEntityManager().createNamedQuery(namedQueryName);
			setQueryParameters(query, parameters);			
			return query.executeUpdate();
		} catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);
		}		
	}
	
	@SuppressWarnings("unchecked")
	public <E> List<T> retrieveByNamedQueryWithList(String queryName,
			String listParameterName, Collection<E> values)
			throws PersistenceException {
		// A parameter count of 0 gives chunks of up to 900 values; an empty collection gives no
		// chunks, so no query runs and the result is empty.
		List<List<E>> listParameters = splitCollection(values, 0);
		List<T> result = new ArrayList<T>();

		for (List<E> listParameter : listParameters) {
			// A fresh named query is created per chunk, so bindings from one chunk never carry
			// into the next.
			Query newQuery = insertListIntoQuery(getEntityManager().createNamedQuery(queryName), listParameterName,
					listParameter);
			
			result.addAll(newQuery.getResultList());
		}
		return result;
	}	

	@SuppressWarnings("unchecked")
	public <E> List<T> retrieveByNamedQueryWithList(String queryName,
			String listParameterName, Collection<E> values,
			Object[] parameters) throws PersistenceException {
		// Each extra parameter reduces the chunk size by one, so with 2 parameters chunks hold at
		// most 898 values.
		List<List<E>> listParameters = splitCollection(values, parameters.length);
		List<T> result = new ArrayList<T>();

		for (List<E> listParameter : listParameters) {
			Query newQuery = insertListIntoQuery(getEntityManager().createNamedQuery(queryName), listParameterName,
					listParameter);
			// The extra parameters bind by position while the list binds by name.
			setQueryParameters(newQuery, parameters);
			
			result.addAll(newQuery.getResultList());
		}
		return result;		
	}

	/**
	 * @see Dao#executeNamedQueryWithList(String, String, Collection)
	 */
	public <E> int executeNamedQueryWithList(String namedQueryName, String listParameterName, 
			Collection<E> values) throws PersistenceException{
		List<List<E>> listParameters = splitCollection(values, 0);
		int result = 0;	
		
		for (List<E> listParameter : listParameters) {
			Query newQuery = insertListIntoQuery(getEntityManager().createNamedQuery(namedQueryName), 
					listParameterName, listParameter);
			// Counts from each chunk are summed; each chunk is a separate executeUpdate, so if a
			// later chunk fails the earlier updates have already been executed.
			result += newQuery.executeUpdate();
		}
		return result;
	}
	
	/**
	 * @see Dao#executeNamedQueryWithList(String, String, Collection, Object[])
	 */
	public <E> int executeNamedQueryWithList(String namedQueryName, String listParameterName,
			Collection<E> values, Object[] parameters) throws PersistenceException{
		List<List<E>> listParameters = splitCollection(values, parameters.length);
		int result = 0;

		for (List<E> listParameter : listParameters) {
			Query newQuery = insertListIntoQuery(getEntityManager().createNamedQuery(namedQueryName), listParameterName,
					listParameter);
			setQueryParameters(newQuery, parameters);
			
			result += newQuery.executeUpdate();
		}
		return result;
	}

	/**
	 * @see Dao#retrieveSingleResultByNamedQuery(String, Map)
	 */
	public Object retrieveSingleResultByNamedQuery(
			String namedQueryName, Map<String, Object> parameters) {
		try {
			Query query = getEntityManager().createNamedQuery(namedQueryName);
			setQueryParameters(query, parameters);	
			// The specific NoResultException catch must stay before the generic one, so an empty
			// result returns null; more than one row falls to the generic catch and is wrapped.
			return query.getSingleResult();
		} catch (InvalidStateException ex) {
			throw new PersistenceException(ex.getMessage(), ex, log);
		} catch (NoResultException ex) {
			return null;
		}  catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);		
		}	
	}	

	/**
	 * @see Dao#retrieveSingleResultByNamedQuery(String, Object[])
	 */
	public Object retrieveSingleResultByNamedQuery(
			String namedQueryName, Object[] parameters) {
		try {
			Query query = getEntityManager().createNamedQuery(namedQueryName);
			setQueryParameters(query, parameters);	
			return query.getSingleResult();
		} catch (InvalidStateException ex) {
			throw new PersistenceException(ex.getMessage(), ex, log);
		} catch (NoResultException ex) {
			return null;
		}  catch (Exception ex) {
			throw new PersistenceException(CAUGHT_AN_EXCEPTION, ex, log);		
		}	
	}	

	/**
	 * Sets the query parameters using their array indices as keys.
	 * Note that position start from 1 based on javax.persistence.Query
	 */
	private void setQueryParameters(Query query, Object[] parameters) {

		// A null array here throws NullPointerException; an empty array binds nothing.
		for (int i = 0; i < parameters.length; i++) {
			query.setParameter(i+1, parameters[i]);
		}	
	}
	
	private void setQueryParameters(Query query,  Map<String, Object> parameters) {

		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			// Keys are parameter names without the ":" prefix, as setParameter expects.
			query.setParameter(entry.getKey(), entry.getValue());
		}
	
	}	
	

	/**
	 * Attach a prepared statement (query) and a list
	 * This method binds a list of values to the named parameter
	 * (i.e. :a1234567) of the query. It would then
	 * return the query.
	 */
	private Query insertListIntoQuery(Query query, String listParameterName,
			Collection<?> listParameter) {
		
		// Binds the whole collection to one named parameter, which JPA expands for an IN
		// expression.
		query.setParameter(listParameterName, listParameter);
		return query;
	}
	
	/**
	 * Splits the given values into lists, each holding at most
	 * <code>MAX_ALLOW_EXPRESSIONS_IN_QUERY</code> minus <code>parameterCount</code>
	 * values. Returns a list of these lists.
	 * 
	 */
	private <E> List<List<E>> splitCollection(Collection<E> values, int parameterCount) {
		
		// With limit 900 minus parameterCount, 2000 values and 2 parameters give chunks of 898,
		// 898 and 204. If parameterCount is 900 or more, the limit is zero or less, so every chunk
		// holds one value.
		List<List<E>> result = new ArrayList<List<E>>();
		List<E> chunk = new ArrayList<E>();

		for (E value : values) {
			chunk.add(value);
			if (chunk.size() >= MAX_ALLOW_EXPRESSIONS_IN_QUERY - parameterCount) {
				result.add(chunk);
				chunk = new ArrayList<E>();
			}
		}
		// Adds the final partial chunk; skipping the empty one keeps an exact multiple of the
		// limit from producing an extra empty query.
		if (!chunk.isEmpty()) {
			result.add(chunk);
		}
		return result;
	}	
}
