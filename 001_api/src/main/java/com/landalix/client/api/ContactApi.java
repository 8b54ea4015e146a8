/*
 * Wraps the contact-message endpoints as chainable RestAssured operations: fetch one message,
 * fetch a page of messages, and send a message. It follows the same flow as the other API
 * wrappers. The supplier yields one builder per operation, and an optional API-level customizer is
 * applied as each operation is created. Each operation then collects settings until execute builds
 * the specs and sends the request, and executeAs deserializes whatever response the handler
 * returns.
 */
package com.landalix.client.api;

import com.landalix.client.model.AddContactMessageResponse;
import com.landalix.client.model.ContactRequest;
import com.landalix.client.model.ContactResponse;
import com.landalix.client.model.PaginatedContactMessageResponse;

import io.restassured.RestAssured;
import io.restassured.builder.RequestSpecBuilder;
import io.restassured.builder.ResponseSpecBuilder;
import io.restassured.common.mapper.TypeRef;
import io.restassured.http.Method;
import io.restassured.response.Response;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class ContactApi {

  private Supplier<RequestSpecBuilder> reqSpecSupplier;

  /**
   * Null unless reqSpec(...) has been called, and only applied to operations created afterwards.
   */
  private Consumer<RequestSpecBuilder> reqSpecCustomizer;

  private ContactApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    this.reqSpecSupplier = reqSpecSupplier;
  }

  public static ContactApi contact(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    return new ContactApi(reqSpecSupplier);
  }

  /**
   * The customizer runs before the operation constructor adds its headers.
   */
  private RequestSpecBuilder createReqSpec() {
    RequestSpecBuilder reqSpec = reqSpecSupplier.get();
    if (reqSpecCustomizer != null) reqSpecCustomizer.accept(reqSpec);
    return reqSpec;
  }

  /**
   * Creates three fresh operations, each with its own builder from the supplier.
   */
  public List<Oper> getAllOperations() {
    return Arrays.asList(getMessage(), getMessages(), sendMessage());
  }

  public GetMessageOper getMessage() {
    return new GetMessageOper(createReqSpec());
  }

  public GetMessagesOper getMessages() {
    return new GetMessagesOper(createReqSpec());
  }

  public SendMessageOper sendMessage() {
    return new SendMessageOper(createReqSpec());
  }

  /**
   * Replaces any earlier customizer instead of chaining with it.
   */
  public ContactApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
    this.reqSpecCustomizer = reqSpecCustomizer;
    return this;
  }

  public static class GetMessageOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    public static final String REQ_URI = "/messages/{messageId}";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public GetMessageOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      // The specs are built here, so chained changes made before this call all take effect.
      // Response-spec expectations are checked before the handler sees the response.
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    /**
     * The handler's returned Response is what gets deserialized, so it may validate the response
     * first.
     */
    public ContactResponse executeAs(Function<Response, Response> handler) {
      TypeRef<ContactResponse> type = new TypeRef<ContactResponse>() {};
      return execute(handler).as(type);
    }

    public static final String MESSAGE_ID_PATH = "messageId";

    /**
     * Required before execute, because {messageId} in REQ_URI is otherwise left unresolved.
     */
    public GetMessageOper messageIdPath(Object messageId) {
      reqSpec.addPathParam(MESSAGE_ID_PATH, messageId);
      return this;
    }

    public GetMessageOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetMessageOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class GetMessagesOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    public static final String REQ_URI = "/messages";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public GetMessagesOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    /**
     * The body is read as one paginated wrapper object rather than a bare list.
     */
    public PaginatedContactMessageResponse executeAs(Function<Response, Response> handler) {
      TypeRef<PaginatedContactMessageResponse> type =
          new TypeRef<PaginatedContactMessageResponse>() {};
      return execute(handler).as(type);
    }

    public static final String PAGE_QUERY = "page";

    /**
     * Each value passed adds another page parameter to the query string.
     */
    public GetMessagesOper pageQuery(Object... page) {
      reqSpec.addQueryParam(PAGE_QUERY, page);
      return this;
    }

    public GetMessagesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetMessagesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class SendMessageOper implements Oper {

    public static final Method REQ_METHOD = Method.POST;

    public static final String REQ_URI = "/messages";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public SendMessageOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      // Content-Type is needed here because this POST carries the serialized ContactRequest body.
      reqSpec.setContentType("application/json");
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    public AddContactMessageResponse executeAs(Function<Response, Response> handler) {
      TypeRef<AddContactMessageResponse> type = new TypeRef<AddContactMessageResponse>() {};
      return execute(handler).as(type);
    }

    public SendMessageOper body(ContactRequest contactRequest) {
      // Serialized at execute time; a later call replaces this body.
      reqSpec.setBody(contactRequest);
      return this;
    }

    public SendMessageOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public SendMessageOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }
}
