package com.landalix.client.v4.api;

import io.restassured.response.Response;

import java.util.function.Function;

/**
 * Common shape of the operations, so that getAllOperations can return them in one list. The
 * handler decides what a call yields, such as the raw Response or a value taken from it.
 */
public interface Oper {

  <T> T execute(Function<Response, T> handler);
}
