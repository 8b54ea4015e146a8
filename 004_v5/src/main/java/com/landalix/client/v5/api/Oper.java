/*
 * Shared contract for running any invoice operation through a response handler.
 */
package com.landalix.client.v5.api;

import io.restassured.response.Response;

import java.util.function.Function;

public interface Oper {

    <T> T execute(Function<Response, T> handler);
}
