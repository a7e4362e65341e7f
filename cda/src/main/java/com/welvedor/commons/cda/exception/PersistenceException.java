package com.welvedor.commons.cda.exception;

import org.apache.log4j.Logger;

/**
 * Thrown by the data access objects when an operation on the data store fails.
 * The constructors given a logger log the message, and the cause where there is one,
 * at error level through that logger.
 */
public class PersistenceException extends RuntimeException {

	/**
	 * @param message	the detail message
	 * @param log		the logger the message is logged through
	 */
	public PersistenceException(String message, Logger log) {
		super(message);
		log.error(message);
	}

	/**
	 * @param message	the detail message
	 * @param cause		the exception caught
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message	the detail message
	 * @param cause		the exception caught
	 * @param log		the logger the message and the cause are logged through
	 */
	public PersistenceException(String message, Throwable cause, Logger log) {
		super(message, cause);
		log.error(message, cause);
	}
}
