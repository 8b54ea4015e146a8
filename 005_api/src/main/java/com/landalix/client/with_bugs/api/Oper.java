/*
 * Lets every operation be sent the same way, e.g. from getAllOperations.
 */
package com.landalix.client.with_bugs.api;

import io.restassured.response.Response;

import java.util.function.Function;

public interface Oper {
    <T> T execute(Function<Response, T> handler);
}
