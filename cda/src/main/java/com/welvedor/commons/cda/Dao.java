package com.welvedor.commons.cda;

import com.welvedor.commons.cda.exception.PersistenceException;
import com.welvedor.commons.cdm.Persistence;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface for data access object.
 * All CURD operation will be defined here for its subclass.
 * 
 * @param <T>	persistence class
 */
public interface Dao<T extends Persistence>
{

	/**
	 * Persist entity
	 * 
	 * @param object	object to be persisted.
	 * @throws PersistenceException	thrown by dao
	 */
	void save(Persistence object) throws PersistenceException;

	/**
	 * Retrieve data based on the passed-in object definition.
	 * 
	 * @param object				the object that holds search parameter
	 * @return						list of all objects that match the specified search parameters
	 * @throws PersistenceException	thrown by dao
	 */
	List<T> search(T object) throws PersistenceException;
	
	/**
	 * Retrieve data based on the passed-in query definition.
	 * 
	 * @param query					query to be executed
	 * @param firstResult			the first row to be returned
	 * @param maxResults			maximum number of rows to return
	 * @return						list of all objects that match the specified search parameters
	 * @throws PersistenceException	thrown by dao
	 */
	@SuppressWarnings("unchecked")
	List<T> retrieve(String query, int firstResult, int maxResults) throws PersistenceException;

	/**
	 * Retrieve data based on the passed-in query definition.
	 * 
	 * @param query					query to be executed
	 * @return						list of all objects that match the specified search parameters
	 * @throws PersistenceException	thrown by dao
	 */
	List<T> retrieve(String query) throws PersistenceException;
	
	/**
	 * Retrieve data based on the passed-in query definition.
	 * 
	 * @param query					query to be executed
	 * @param searchParams			parameters passed to custom query
	 * @return						list of all objects that match the specified search parameters
	 * @throws PersistenceException	thrown by dao
	 */
	List<T> retrieve(String query, Object[] searchParams) throws PersistenceException;

	
	/**
	 * Retrieve data based on the passed-in query definition.
	 * 
	 * @param query					query to be executed
	 * @param searchParams			parameters passed to custom query
	 * @param firstResult			the first row to be returned
	 * @param maxResults			maximum number of rows to return
	 * @return						list of all objects that match the specified search parameters
	 * @throws PersistenceException thrown by dao
	 */
	List<T> retrieve(String query, Object[] searchParams, int firstResult, int maxResults) throws PersistenceException;

	/**
	 * Persist entity
	 * 
	 * @param object	object to be persisted.
	 * @return          the changed entity
	 * @throws PersistenceException	thrown by dao
	 */
	T update(T object) throws PersistenceException;

	/**
	 * Saves or updates entity based on it's persistence status
	 * 
	 * @param persistenceObject	object to be persisted.
	 * @return                  the persisted instance
	 * @throws PersistenceException	thrown by dao
	 */
	T saveOrUpdate(T persistenceObject) throws PersistenceException;

	/**
	 * Merge entity
	 * 
	 * @param object	object to be merged.
	 * @return			the managed instance
	 * @throws PersistenceException	thrown by dao
	 */
	T merge(T object) throws PersistenceException;

	/**
	 * Saves or merges entity based on it's persistence status
	 * @param object	object to be persisted.
	 * @return         the persisted instance
	 * @throws PersistenceException	thrown by dao
	 */
	T saveOrMerge(T object) throws PersistenceException;

	/**
	 * Remove entity.
	 * 
	 * @param object					the object to be remove
	 * @throws PersistenceException		thrown by dao
	 */
	void delete(Persistence object) throws PersistenceException;

	/**
	 * Finds an entity by the specified primary key. 
	 * 
	 * @param id	id of the object
	 * @return	    object found based on id
	 * @throws PersistenceException thrown by dao
	 */
	T load(long id) throws PersistenceException;

	/**
	 * Finds an entity by the specified primary key.
	 * 
	 * @param id						id of the object
	 * @return							object found based on id
	 * @throws PersistenceException		thrown by dao
	 */
	T get(long id) throws PersistenceException;

	/**
	 * Find a list of entities based on the proerty criteria
	 * 
	 * @param propertyCriteria			property criteria [PropertyCriteria] which comprises of property expression, operator and value
	 * @return							list of entities 
	 * @throws PersistenceException		thrown by dao
	 */
	List<T> find(List propertyCriteria) throws PersistenceException;

	/**
	 * Clear the persistence context, causing all managed entities to become detached
	 */
	void clear();
	
	/**
	 * Synchronize the persistence context to the underlying database
	 */
	void flush();
	
	/**
	 * Initialize the given persistent collection so that all
	 * of it's elements are loaded.
	 */
	void initialize(Object persistentInstances);
	
	/**
     * Retrieve all of the object specified by the persistent class.
     * Note that the table should not be huge.
     * @return list of objects specified
     */
    List<T> list() throws PersistenceException;	

    /**
     * Bulk update using the specified query
     * @param query                    query to be executed
     * @param parameters               parameters to be bound to the query
     * @return the number of rows update by the query
     * @throws PersistenceException    thrown by DAO
     */
    int bulkUpdate(String query, Object[] parameters) throws PersistenceException;

    /**
     * Bulk update using the specified query
     * @param query                    query to be executed
     * @return the number of rows update by the query
     * @throws PersistenceException    thrown by DAO
     */
    int bulkUpdate(String query) throws PersistenceException;
    
    /**
     * Retrieve data specified by the list of queries.
     * @param queries                   a list of queries to be executed
     * @return                          list of objects
     * @throws PersistenceException     thrown by DAO
     */
    List<T> retrieve(List<String> queries) throws PersistenceException;

    /**
     * Retrieve data based parameters specified by the list of queries.
     * @param queries                   a list of queries to be executed
     * @param parameters                parameters to be bound to the query
     * @return                          list of objects
     * @throws PersistenceException     thrown by DAO
     */
    List<T> retrieve(List<String> queries, Object[] parameters) throws PersistenceException;      

    /**
     * Retrieve the data specified by the named query. 
     * 
     * @param namedQueryName            name of the predefined query
     * @return                          list of objects
     * @throws PersistenceException     thrown by DAO
     */
    public List<T> retrieveByNamedQuery(String namedQueryName) throws PersistenceException;

    /**
     * Retrieve the data specified by the named query and its parameters.
     * 
     * @param namedQueryName            name of the predefined query
     * @param parameters                parameters to be bound to the query
     * @return                          list of objects
     * @throws PersistenceException     thrown by DAO
     */
    public List<T> retrieveByNamedQuery(String namedQueryName, Object[] parameters) throws PersistenceException;

    /**
     * Retrieve the data specified by the named query and its parameters.
     * 
     * @param namedQueryName            name of the predefined query
     * @param parameters                parameters to be bound to the query
     * @return                          list of objects
     * @throws PersistenceException     thrown by DAO
     */
    public List<T> retrieveByNamedQuery(String namedQueryName, Map<String, Object> parameters) throws PersistenceException;

    /**
     * Retrieve the data specified by the named query.
     * <p>
     * <strong>Note:</strong>according to JPA spec, invalid firstResult or maxResults 
     * results in IllegalArgumentException being thrown.
     * </p>
     * @param namedQueryName            name of the predefined query
     * @param firstResult               the first row to be returned
     * @param maxResults                maximum number of rows to return
     * @return                          list of objects specified by the named query
     * @throws PersistenceException     thrown by DAO
     */
    public List<T> retrieveByNamedQuery(String namedQueryName, int firstResult, int maxResults) throws PersistenceException;

    /**
     * Retrieve data specified by the named query and its parameters.
     * <p>
     * <strong>Note:</strong>according to JPA spec, invalid firstResult or maxResults 
     * results in IllegalArgumentException being thrown.
     * </p>
     * @param namedQueryName            name of the predefined query
     * @param parameters                parameters to be bound to the query
     * @param firstResult               the first row to be returned
     * @param maxResults                maximum number of rows to return
     * @return                          list of objects specified by the named query
     * @throws PersistenceException     thrown by DAO
     */
    public List<T> retrieveByNamedQuery(String namedQueryName, Object[] parameters, int firstResult, int maxResults) throws PersistenceException;


    /**
     * Retrieve the data specified by the named query.
     * The list values are split into chunks of at most 900 expressions,
     * each of which is run as a separate query.
     * 
     * @param namedQueryName            name of the predefined query
     * @param listParameterName         list parameters
     * @param values                    list values
     * @return                          list of objects specified by the named query
     * @throws PersistenceException     thrown by DAO
     */
    public <E> List<T> retrieveByNamedQueryWithList(String namedQueryName, String listParameterName, Collection<E> values) throws PersistenceException;

    /**
     * Retrieve the data specified by the named query and its parameters.
     * The list values are split into chunks of at most 900 expressions
     * (including the other parameters), each of which is run as a separate query.
     * @param namedQueryName            name of the predefined query
     * @param listParameterName         list parameters
     * @param values                    list values
     * @param parameters                parameters to be bound to the query
     * @return                          list of objects specified by the named query
     * @throws PersistenceException     thrown by DAO
     */
    public <E> List<T> retrieveByNamedQueryWithList(String namedQueryName, String listParameterName, Collection<E> values, Object[] parameters) throws PersistenceException;
    
    /**
     * Execute the query with the given name.
     * @param namedQueryName            name of the predefined query
     * @return the number of entities updated or deleted
     * @throws PersistenceException     thrown by DAO
     */
    int executeNamedQuery(String namedQueryName) throws PersistenceException;

    /**
     * Execute the query with the given name.
     * @param namedQueryName            name of the predefined query
     * @param parameters                parameters to be bound to the query
     * @return the number of entities updated or deleted
     * @throws PersistenceException     thrown by DAO
     */
    int executeNamedQuery(String namedQueryName, Object[] parameters) throws PersistenceException;

    /**
     * Execute the query with the given name, and list parameters.
     * The list values are split into chunks of at most 900 expressions,
     * each of which is run as a separate query.
     * @param namedQueryName            name of the predefined query
     * @param listParameterName         list parameters
     * @param values                    list values
     * @return the number of entities updated or deleted
     * @throws PersistenceException     thrown by DAO
     */
    public <E> int executeNamedQueryWithList(String namedQueryName, String listParameterName, Collection<E> values) throws PersistenceException;

    /**
     * Execute the query with the given name, and list parameters.
     * The list values are split into chunks of at most 900 expressions
     * (including the other parameters), each of which is run as a separate query.
     * @param namedQueryName            name of the predefined query
     * @param listParameterName         list parameters
     * @param values                    list values
     * @param parameters                parameters to be bound to the query
     * @return the number of entities updated or deleted
     * @throws PersistenceException     thrown by DAO
     */
    public <E> int executeNamedQueryWithList(String namedQueryName, String listParameterName, Collection<E> values, Object[] parameters) throws PersistenceException;

    /**
     * Execute the query with the given name, and a single result is expected.
     * @param namedQueryName            name of the predefined query
     * @param parameters                parameters to be bound to the query
     * @return				the single result
     * @throws PersistenceException	thrown by DAO
     */	
    public Object retrieveSingleResultByNamedQuery(String namedQueryName, Map<String, Object> parameters) throws PersistenceException;

    /**
     * Execute the query with the given name, and a single result is expected.
     * @param namedQueryName            name of the predefined query
     * @param parameters                parameters to be bound to the query
     * @return				the single result
     * @throws PersistenceException     thrown by DAO
     */
    public Object retrieveSingleResultByNamedQuery(String namedQueryName, Object[] parameters) throws PersistenceException;
}
