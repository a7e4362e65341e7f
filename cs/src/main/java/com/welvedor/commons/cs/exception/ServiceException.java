package com.welvedor.commons.cs.exception;

/**
 * Declared by every operation of the service layer.
 */
public class ServiceException extends RuntimeException {
}
