/*
 * Turns exceptions thrown while handling web requests into JSON error bodies built by wrapping the
 * exception in a JsonApiError. A request body that cannot be read gets 400 Bad Request, and any
 * other exception gets 422 Unprocessable Entity.
 */
package com.bradato.security.spring;

import com.bradato.security.model.JsonApiError;

import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class ErrorHandler {
    @ExceptionHandler
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public JsonApiError handleBadRequest(HttpMessageNotReadableException e) {
        return new JsonApiError(e);
    }

    /**
     * Spring picks the handler whose exception type is the closest match, so
     * HttpMessageNotReadableException goes to the 400 handler above and only the rest land here.
     */
    @ExceptionHandler
    @ResponseStatus(HttpStatus.UNPROCESSABLE_ENTITY)
    @ResponseBody
    public JsonApiError handle(Exception e) {
        return new JsonApiError(e);
    }
}
