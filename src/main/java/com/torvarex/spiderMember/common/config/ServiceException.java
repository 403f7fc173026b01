/*
 * Unchecked exception that carries a business error message, so callers need not declare it.
 */
package com.torvarex.spiderMember.common.config;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }
}
